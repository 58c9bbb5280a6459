/*
 * Tests RemoteClient against a StoreServer on a free loopback port. The server is created before
 * and stopped after each test, so no commits carry over between tests. Covers a save, get and
 * search round trip over HTTP, plus two save failures: an HTTP error status, and a connection that
 * nothing answers.
 */
package com.github.eldano.dcap.client;

import com.github.eldano.dcap.store.MemoryStore;
import com.github.eldano.dcap.store.Query;
import com.github.eldano.dcap.store.StoreServer;
import com.github.eldano.vgraph.Commit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.*;

/**
 * RemoteClient.shutdown closes Unirest's clients for the whole JVM, so no test here calls it.
 */
public class RemoteClientTest {
    private StoreServer server;

    @Before
    public void startServer() throws Exception {
        server = new StoreServer(new MemoryStore(), 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void savesGetsAndSearchesOverHttp() throws Exception {
        RemoteClient client = new RemoteClient(server.getBaseURL());
        client.save(new Commit("c1", "a"));
        client.saveAsync(new Commit("c2", "b")).get();

        Commit commit = client.get("c2");
        assertEquals("c2", commit.getId());
        assertEquals("b", commit.getRepo());
        // The server answers an unknown id with 404, which the client is expected to turn into
        // null.
        assertNull(client.get("none"));
        List<Commit> commits = client.searchAsync(new Query()).get();
        assertEquals(2, commits.size());
        // Checks that the JSON array is decoded into Commit objects, not some generic map type.
        assertTrue(commits.get(0) instanceof Commit);
    }

    @Test
    public void saveFailuresRaiseClientExceptionWithTheCause() throws Exception {
        try {
            // The server answers 404 to any path besides its own routes, so a save under
            // "/elsewhere" fails with that status wrapped in ClientException.
            new RemoteClient(server.getBaseURL()+"/elsewhere").save(new Commit("c1", "a"));
            fail();
        } catch (ClientException e) {
            assertEquals("Save error: Save returned 404", e.getMessage());
        }
        // a port that was free a moment ago: nothing listens there
        ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        // Closing the socket frees the port, so the client's connection should be refused.
        socket.close();
        try {
            new RemoteClient("http://localhost:"+socket.getLocalPort()).save(new Commit("c1", "a"));
            fail();
        } catch (ClientException e) {
            assertTrue(e.getMessage().startsWith("Save error: "));
            // The message is expected to carry the connection failure's own text after the "Save
            // error: " prefix.
            assertTrue(e.getMessage().contains("refused"));
        }
    }
}
