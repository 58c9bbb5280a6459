/*
 * Adapts a Store to the Client contract in-process. The blocking methods call the store directly
 * on the caller's thread, while each async method submits the same store call to an owned thread
 * pool and returns its Future. Store failures in async calls therefore surface as
 * ExecutionException from Future.get, not at submission.
 */
package com.github.eldano.dcap.client;

import com.github.eldano.dcap.store.Query;
import com.github.eldano.dcap.store.Store;
import com.github.eldano.vgraph.Commit;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LocalClient implements Client {
    private final ExecutorService pool;
    private final Store localStore;
    private final static int DEFAULT_POOL_SIZE = 10;

    public LocalClient(Store store) {
        this(store, DEFAULT_POOL_SIZE);
    }

    public LocalClient(Store store, int poolSize) {
        this.localStore = store;
        // A size below 1 (zero or negative) selects an unbounded cached pool that adds threads on
        // demand. Otherwise a fixed pool of exactly poolSize threads is used, so with the default
        // 10 an eleventh concurrent async call waits in the queue.
        if(poolSize<1) {
            this.pool = Executors.newCachedThreadPool();
        }
        else {
            this.pool = Executors.newFixedThreadPool(poolSize);
        }
    }

    @Override
    public void save(Commit commit) {
        localStore.put(commit);
    }

    @Override
    public Future saveAsync(Commit commit) {
        final Commit finalCommit = commit;
        return pool.submit(new Runnable() {
            @Override
            public void run() {
                localStore.put(finalCommit);
            }
        });
    }

    @Override
    public Commit get(String id) {
        return localStore.get(id);
    }

    @Override
    public Future<Commit> getAsync(String id) {
        final String finalId = id;
        return pool.submit(new Callable<Commit>() {
            @Override
            public Commit call() throws Exception {
                return localStore.get(finalId);
            }
        });
    }

    @Override
    public List<Commit> search(Query query) {
        return localStore.query(query);
    }

    @Override
    public Future<List<Commit>> searchAsync(Query query) {
        final Query finalQuery = query;
        return pool.submit(new Callable<List<Commit>>() {
            @Override
            public List<Commit> call() throws Exception {
                return localStore.query(finalQuery);
            }
        });
    }

    @Override
    public void shutdown() {
        // Stops new submissions; tasks already queued still run.
        pool.shutdown();
    }
}
