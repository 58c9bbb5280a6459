// Stand-in for the dcap HTTP server: serves a Store on localhost the way RemoteClient calls it.
package com.github.eldano.dcap.store;

import com.github.eldano.vgraph.Commit;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StoreServer {
    private final Gson gson = new Gson();
    private final HttpServer server;

    /**
     * Serves store at the root of localhost on the given port, 0 for any free one.
     */
    public StoreServer(final Store store, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String method = exchange.getRequestMethod();
                // the path after its leading "/": "" for a save, "_search", or a commit's id
                String rest = exchange.getRequestURI().getPath().substring(1);
                InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8);
                if(method.equals("PUT") && rest.isEmpty()) {
                    store.put(gson.fromJson(body, Commit.class));
                    reply(exchange, 201, null);
                }
                else if(method.equals("POST") && rest.equals("_search")) {
                    reply(exchange, 200, gson.toJson(store.query(gson.fromJson(body, Query.class))));
                }
                else if(method.equals("GET") && !rest.isEmpty() && !rest.contains("/")) {
                    Commit commit = store.get(rest);
                    reply(exchange, commit==null ? 404 : 200, commit==null ? null : gson.toJson(commit));
                }
                else {
                    reply(exchange, 404, null);
                }
            }
        });
        server.start();
    }

    private void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json==null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length==0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public String getBaseURL() {
        return "http://localhost:"+server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
