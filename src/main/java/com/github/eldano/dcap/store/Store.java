package com.github.eldano.dcap.store;

import com.github.eldano.vgraph.Commit;

import java.util.List;

/**
 * Where a LocalClient keeps commits; the caller hands its implementation to LocalClient.
 */
public interface Store {
    void put(Commit commit);
    Commit get(String id);
    List<Commit> query(Query query);
}
