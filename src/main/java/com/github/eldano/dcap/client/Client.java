/*
 * Contract for a commit store endpoint: blocking and Future-returning variants of save, fetch by
 * id and query search, plus a shutdown call.
 */
package com.github.eldano.dcap.client;

import com.github.eldano.dcap.store.Query;
import com.github.eldano.vgraph.Commit;

import java.util.List;
import java.util.concurrent.Future;

public interface Client {
    void save(Commit commit);
    Future saveAsync(Commit commit);
    Commit get(String id);
    Future<Commit> getAsync(String id);
    List<Commit> search(Query query);
    Future<List<Commit>> searchAsync(Query query);
    void shutdown();
}
