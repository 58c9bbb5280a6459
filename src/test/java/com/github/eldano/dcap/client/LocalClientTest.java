/*
 * Tests LocalClient over a MemoryStore. The blocking and Future-returning forms are expected to
 * give the same results, and a pool size below one must still run tasks. Once shut down, an async
 * call must be refused with the RejectedExecutionException that an executor raises after shutdown.
 */
package com.github.eldano.dcap.client;

import com.github.eldano.dcap.store.MemoryStore;
import com.github.eldano.dcap.store.Query;
import com.github.eldano.vgraph.Commit;
import org.junit.Test;

import java.util.concurrent.RejectedExecutionException;

import static org.junit.Assert.*;

public class LocalClientTest {
    @Test
    public void savesGetsAndSearchesInBothForms() throws Exception {
        LocalClient client = new LocalClient(new MemoryStore());
        client.save(new Commit("c1", "a"));
        // A successful saveAsync completes its Future with null.
        assertNull(client.saveAsync(new Commit("c2", "b")).get());

        assertEquals("a", client.get("c1").getRepo());
        assertEquals("b", client.getAsync("c2").get().getRepo());
        // An unknown id yields null in both forms, not an exception.
        assertNull(client.get("none"));
        assertNull(client.getAsync("none").get());
        // Both commits come back despite different repos, since MemoryStore's query matches every
        // commit.
        assertEquals(2, client.search(new Query()).size());
        assertEquals(2, client.searchAsync(new Query()).get().size());
        client.shutdown();
    }

    @Test
    public void poolSizeBelowOneUsesACachedPool() throws Exception {
        LocalClient client = new LocalClient(new MemoryStore(), 0);
        client.saveAsync(new Commit("c1", "a")).get();
        assertEquals("c1", client.getAsync("c1").get().getId());
        client.shutdown();
    }

    @Test(expected = RejectedExecutionException.class)
    public void rejectsFutureCallsAfterShutdown() {
        LocalClient client = new LocalClient(new MemoryStore());
        client.shutdown();
        // The rejection is expected at submission, not when the Future is read.
        client.getAsync("c1");
    }
}
