/*
 * Implements the Client contract over HTTP with Unirest and Gson. Commits and queries are
 * serialized to JSON and sent as a PUT to the base URL, a GET of the base URL plus the id, or a
 * POST to the base URL plus /_search. Every request runs as a task on an owned executor, and the
 * blocking methods just submit the async variant and wait on its Future. Unexpected status codes
 * become errors inside the task, except 404 on get, which yields null.
 */
package com.github.eldano.dcap.client;

import com.github.eldano.dcap.store.Query;
import com.github.eldano.vgraph.Commit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.ws.rs.core.Response;

public class RemoteClient implements Client {
    private final Gson gson = new Gson();
    private final ExecutorService pool;
    private final String baseURL;
    /**
     * Gson needs the full generic type to build a List of Commit objects; TypeToken captures it,
     * which a plain class literal can't.
     */
    private final Type listType = new TypeToken<List<Commit>>(){}.getType();

    public RemoteClient(String url) {
        // Unlike LocalClient, the default size here is 0, which selects the unbounded cached pool.
        this(url, 0);
    }

    public RemoteClient(String url, int poolSize) {
        this.baseURL = url;
        if(poolSize<1) {
            this.pool = Executors.newCachedThreadPool();
        }
        else {
            this.pool = Executors.newFixedThreadPool(poolSize);
        }
    }

    @Override
    public void save(Commit commit) {
        try {
            // Blocks the caller until the submitted PUT finishes. An interrupt restores the
            // thread's interrupt flag before wrapping, and an ExecutionException is replaced by
            // one carrying its cause's message, with the original kept as cause.
            saveAsync(commit).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ClientException("Interrupted", e);
        } catch (ExecutionException e) {
            throw new ClientException(e.getCause().getMessage(), e);
        }
    }

    @Override
    public Future saveAsync(Commit commit) {
        final Commit finalCommit = commit;
        return pool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse<String> response = Unirest.put(baseURL+"/")
                            .header("Content-Type", "application/json")
                            .body(gson.toJson(finalCommit))
                            .asString();

                    // Only 201 Created counts as success; even a 200 is reported as an error.
                    if(response.getStatus()!=Response.Status.CREATED.getStatusCode()) {
                        throw new ClientException("Save returned "+response.getStatus());
                    }
                } catch (UnirestException|RuntimeException e) {
                    // Unirest network failures and runtime errors such as Gson serialization
                    // failures are wrapped with a Save error prefix, so the Future reports them.
                    throw new ClientException("Save error: "+e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public Commit get(String id) {
        try {
            return getAsync(id).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ClientException("Interrupted", e);
        } catch (ExecutionException e) {
            throw new ClientException(e.getCause().getMessage(), e);
        }
    }

    @Override
    public Future<Commit> getAsync(String id) {
        final String finalId = id;
        return pool.submit(new Callable<Commit>() {
            @Override
            public Commit call() throws Exception {
                try {
                    HttpResponse<String> response = Unirest.get(baseURL+"/{id}")
                            .routeParam("id", finalId)
                            .header("Accept", "application/json")
                            .asString();

                    // A 404 means the id is absent and yields null rather than an error, which
                    // Router.get relies on to skip clients lacking the commit.
                    if(response.getStatus()==Response.Status.NOT_FOUND.getStatusCode()) {
                        return null;
                    }
                    else if(response.getStatus()==Response.Status.OK.getStatusCode()) {
                        return gson.fromJson(response.getBody(), Commit.class);
                    }
                    else {
                        throw new ClientException("Get returned "+response.getStatus());
                    }
                } catch (UnirestException|RuntimeException e) {
                    throw new ClientException("Get error: "+e.getMessage(), e);
                }

            }
        });
    }

    @Override
    public List<Commit> search(Query query) {
        try {
            return searchAsync(query).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ClientException("Interrupted", e);
        } catch (ExecutionException e) {
            throw new ClientException(e.getCause().getMessage(), e);
        }
    }

    @Override
    public Future<List<Commit>> searchAsync(Query query) {
        final Query finalQuery = query;
        return pool.submit(new Callable<List<Commit>>() {
            @Override
            public List<Commit> call() throws Exception {
                try {
                    HttpResponse<String> response = Unirest.post(baseURL + "/_search")
                            .header("Content-Type", "application/json")
                            .header("Accept", "application/json")
                            .body(gson.toJson(finalQuery))
                            .asString();

                    if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                        // Deserializes the body as a JSON array through listType; a body of JSON
                        // null would give a null list, which Router.search skips.
                        return gson.fromJson(response.getBody(), listType);
                    } else {
                        throw new ClientException("Search returned " + response.getStatus());
                    }
                }
                catch (UnirestException|RuntimeException e) {
                    throw new ClientException("Search error: "+e.getMessage(), e);
                }

            }
        });
    }

    @Override
    public void shutdown() {
        // Executor shutdown lets queued requests finish but rejects new ones. Unirest keeps static
        // HTTP clients, so Unirest.shutdown affects every RemoteClient in the JVM, and its
        // IOException is ignored so closing errors don't propagate.
        pool.shutdown();
        try {
            Unirest.shutdown();
        } catch (IOException ignore) {
        }
    }
}
