/*
 * Tests Router routing with one MemoryStore per client, so each test can inspect where commits
 * landed. defaultClient is the default, bClient serves "b" in both directions, and cClient serves
 * "c" for OUT only. JUnit 4 builds a new instance for each test, so each test starts with fresh
 * stores and a fresh router. Covers client resolution by repo and direction, which stores saves
 * reach, get and search, wrapping of client failures in RouterException, and shutdown.
 */
package com.github.eldano.dcap.client;

import com.github.eldano.dcap.store.MemoryStore;
import com.github.eldano.dcap.store.Query;
import com.github.eldano.dcap.store.Store;
import com.github.eldano.vgraph.Commit;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import static org.junit.Assert.*;

public class RouterTest {
    private final MemoryStore defaultStore = new MemoryStore();
    private final MemoryStore bStore = new MemoryStore();
    private final MemoryStore cStore = new MemoryStore();
    private final LocalClient defaultClient = new LocalClient(defaultStore);
    private final LocalClient bClient = new LocalClient(bStore);
    private final LocalClient cClient = new LocalClient(cStore);
    /**
     * addClient returns the router itself, which allows this chaining.
     */
    private final Router router = new Router(defaultClient, defaultClient)
            .addClient("b", bClient, RouteDirection.BOTH)
            .addClient("c", cClient, RouteDirection.OUT);

    @Test
    public void getClientsKeepsDirectionsAndRepositoriesApart() {
        // BOTH covers IN, so bClient joins the default client; comparing sets ignores order.
        assertEquals(new HashSet<Client>(Arrays.asList(defaultClient, bClient)), router.getClients("b", RouteDirection.IN));
        assertEquals(new HashSet<Client>(Arrays.asList(defaultClient, cClient)), router.getClients("c", RouteDirection.OUT));
        // cClient was added for OUT only, so IN for "c" leaves just the default.
        assertEquals(new HashSet<Client>(Arrays.asList(defaultClient)), router.getClients("c", RouteDirection.IN));
        assertEquals(2, router.getClients("b", RouteDirection.BOTH).size());
        // "*" yields only the default client; no repo-specific client is added.
        assertEquals(new HashSet<Client>(Arrays.asList(defaultClient)), router.getClients("*", RouteDirection.BOTH));
    }

    @Test
    public void savesGetsAndSearchesThroughTheRegisteredClients() {
        // b1 should reach the default and b stores; c1 should reach the default and c stores,
        // since OUT routes saves.
        router.save(new Commit("b1", "b"));
        router.save(new Commit("c1", "c"));
        assertNotNull(defaultStore.get("b1"));
        assertNotNull(bStore.get("b1"));
        assertNull(cStore.get("b1"));
        assertNotNull(cStore.get("c1"));
        assertNull(bStore.get("c1"));

        // only bClient holds b2, only defaultClient c1: get(repo, id) finds both,
        // get(id) asks the "*" clients alone
        bStore.put(new Commit("b2", "b"));
        assertEquals("b2", router.get("b", "b2").getId());
        // c1 is only in defaultStore, so it is found through the default client consulted for repo
        // "b".
        assertEquals("c1", router.get("b", "c1").getId());
        assertNull(router.get("b2"));
        // No client holds "none", so the lookup ends in null.
        assertNull(router.get("b", "none"));
        assertEquals("c1", router.get("c1").getId());

        List<Commit> found = router.search("b", new Query());
        // 4 = defaultStore's b1 and c1 plus bStore's b1 and b2. b1 appears twice, so results are
        // not deduplicated, and c1 shows that the query does not filter by repo.
        assertEquals(4, found.size());
        // 2 = defaultStore's b1 and c1 only.
        assertEquals(2, router.search(new Query()).size());
    }

    @Test
    public void failingClientRaisesRouterException() {
        // Every store operation throws, so save, get and search through this client all fail.
        Store failing = new Store() {
            public void put(Commit commit) { throw new IllegalStateException("store down"); }
            public Commit get(String id) { throw new IllegalStateException("store down"); }
            public List<Commit> query(Query query) { throw new IllegalStateException("store down"); }
        };
        router.addClient("b", new LocalClient(failing), RouteDirection.BOTH);
        try {
            router.save(new Commit("b1", "b"));
            fail();
        } catch (RouterException e) {
            // The test expects the store's own message to arrive unchanged on the RouterException.
            assertEquals("store down", e.getMessage());
        }
        try {
            router.get("b", "b1");
            fail();
        } catch (RouterException e) {
            assertEquals("store down", e.getMessage());
        }
        try {
            router.search("b", new Query());
            fail();
        } catch (RouterException e) {
            assertEquals("store down", e.getMessage());
        }
    }

    @Test
    public void shutdownReachesEveryClient() {
        // dClient is added after construction and IN only, to check that shutdown still reaches
        // it.
        LocalClient dClient = new LocalClient(new MemoryStore());
        router.addClient("d", dClient, RouteDirection.IN);
        router.shutdown();
        for(LocalClient client : Arrays.asList(defaultClient, bClient, cClient, dClient)) {
            try {
                // A rejected getAsync shows that this client's executor was shut down, including
                // the default client passed twice.
                client.getAsync("b1");
                fail();
            } catch (RejectedExecutionException expected) {
            }
        }
    }
}
