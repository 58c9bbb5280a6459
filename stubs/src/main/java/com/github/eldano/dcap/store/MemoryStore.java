// Stand-in for a dcap store: keeps commits in memory, by id.
package com.github.eldano.dcap.store;

import com.github.eldano.vgraph.Commit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryStore implements Store {
    private final ConcurrentHashMap<String, Commit> commits = new ConcurrentHashMap<>();

    @Override
    public void put(Commit commit) {
        commits.put(commit.getId(), commit);
    }

    @Override
    public Commit get(String id) {
        return commits.get(id);
    }

    @Override
    public List<Commit> query(Query query) {
        // A Query carries no criteria, so every commit matches.
        return new ArrayList<>(commits.values());
    }
}
