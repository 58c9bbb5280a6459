/*
 * Builds two in-memory stores: one served over HTTP by a StoreServer on a free loopback port, the
 * other wrapped in a LocalClient that the Router takes as both constructor arguments. Repo "b"
 * also routes to a RemoteClient in both directions. Four commits are saved through the router and
 * read back, along with a missing id. Then everything is searched, repo "b" is searched, and the
 * size of each store is printed. The router is shut down before the server stops.
 */
package com.github.eldano.dcap.client;

import com.github.eldano.dcap.store.MemoryStore;
import com.github.eldano.dcap.store.Query;
import com.github.eldano.dcap.store.StoreServer;
import com.github.eldano.vgraph.Commit;

/**
 * Routes repo "a" to a local store and repo "b" to a local store and a remote one.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        MemoryStore remoteStore = new MemoryStore();
        StoreServer server = new StoreServer(remoteStore, 0);
        MemoryStore localStore = new MemoryStore();
        LocalClient local = new LocalClient(localStore);
        Router router = new Router(local, local);
        // getBaseURL reads the port the server actually bound, since port 0 let it pick one.
        router.addClient("b", new RemoteClient(server.getBaseURL()), RouteDirection.BOTH);

        String[][] commits = {{"a1", "a"}, {"a2", "a"}, {"b1", "b"}, {"b2", "b"}};
        for(String[] c : commits) {
            router.save(new Commit(c[0], c[1]));
            System.out.println("saved " + c[0] + " in " + c[1]);
        }
        for(String[] c : commits) {
            System.out.println("get " + c[1] + "/" + c[0] + ": " + show(router.get(c[1], c[0])));
        }
        // "zz" was never saved, so this prints "null" unless some client holds it.
        System.out.println("get b/zz: " + show(router.get("b", "zz")));
        System.out.print("search all:");
        for(Commit c : router.search(new Query())) {
            System.out.print(" " + show(c));
        }
        System.out.print("\nsearch b:");
        for(Commit c : router.search("b", new Query())) {
            System.out.print(" " + show(c));
        }
        // Per the routing RouterTest checks, the local store should hold all four commits and the
        // remote store only b1 and b2.
        System.out.println("\nlocal store: " + localStore.query(new Query()).size()
                + " commits, remote store: " + remoteStore.query(new Query()).size() + " commits");

        router.shutdown();
        server.stop();
    }

    /**
     * Returns "null" for a missing commit, so the printing loops never dereference a null.
     */
    private static String show(Commit c) {
        return c==null ? "null" : c.getId() + "@" + c.getRepo();
    }
}
