/*
 * Fans commit operations out to registered Clients by repository. Two tables map a repository
 * name, or the wildcard "*", to clients for reads (inbound) and writes (outbound). Each operation
 * resolves the matching clients and starts every async call first so they run in parallel. It then
 * waits on each Future in turn and merges the results. The first failed Future aborts the
 * operation with a RouterException.
 */
package com.github.eldano.dcap.client;

import com.github.eldano.dcap.store.Query;
import com.github.eldano.vgraph.Commit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class Router {
    /**
     * The key "*" holds clients used for every repository; a list may hold the same client more
     * than once.
     */
    private HashMap<String, ArrayList<Client> > outBoundClients = new HashMap<>();
    private HashMap<String, ArrayList<Client>> inBoundClients = new HashMap<>();

    public Router(Client defaultInboundClient, Client defaultOutboundClient) {
        // default clients receive inbound and outbound requests for all repositories
        addClient("*", defaultInboundClient, RouteDirection.IN);
        addClient("*", defaultOutboundClient, RouteDirection.OUT);
    }

    /**
     * Creates the list for a repo on first use, and BOTH registers the client in both tables.
     * Returns this so calls can be chained.
     */
    public Router addClient(String repo, Client client, RouteDirection direction) {
        if(direction==RouteDirection.IN || direction==RouteDirection.BOTH) {
            if(!inBoundClients.containsKey(repo)) {
                inBoundClients.put(repo, new ArrayList<Client>());
            }
            inBoundClients.get(repo).add(client);
        }
        if(direction==RouteDirection.OUT || direction==RouteDirection.BOTH) {
            if(!outBoundClients.containsKey(repo)) {
                outBoundClients.put(repo, new ArrayList<Client>());
            }
            outBoundClients.get(repo).add(client);
        }

        return this;
    }

    /**
     * Gathers clients from the wildcard entry and the exact repo entry into a HashSet, so a client
     * registered under both keys, or in both tables, appears once. Example: with L under "*" IN
     * and "a" BOTH, getClients("a", IN) returns just {L}. Matching is exact, so repo "*" matches
     * only wildcard entries.
     */
    public Set<Client> getClients(String repo, RouteDirection direction) {
        HashSet<Client> clients = new HashSet<Client>();

        if(direction==RouteDirection.IN || direction==RouteDirection.BOTH) {
            for(Map.Entry<String, ArrayList<Client>> entry : inBoundClients.entrySet()) {
                if(entry.getKey().equals("*") || entry.getKey().equals(repo)) {
                    clients.addAll(entry.getValue());
                }
            }
        }

        if(direction==RouteDirection.OUT || direction==RouteDirection.BOTH) {
            for (Map.Entry<String, ArrayList<Client>> entry : outBoundClients.entrySet()) {
                if (entry.getKey().equals("*") || entry.getKey().equals(repo)) {
                    clients.addAll(entry.getValue());
                }
            }
        }

        return clients;
    }

    public void save(Commit commit) {
        // Routes by the commit's own repo, to outbound clients only.
        Set<Client> clients = getClients(commit.getRepo(), RouteDirection.OUT);

        ArrayList<Future> futures = new ArrayList<>(clients.size());
        for(Client client : clients) {
            futures.add(client.saveAsync(commit));
        }

        //complete futures and throw exception if any fail
        for(Future future : futures) {
            try {
                // Waits in set iteration order and throws on the first failure. Later saves keep
                // running unobserved, so some clients may already have stored the commit.
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RouterException("Interrupted", e);
            } catch (ExecutionException e) {
                throw new RouterException(e.getCause().getMessage(), e);
            }
        }
    }

    public Commit get(String id) {
        // With repo "*", only wildcard-registered inbound clients are queried, per getClients.
        return get("*", id);
    }

    public Commit get(String repo, String id) {
        Set<Client> clients = getClients(repo, RouteDirection.IN);

        ArrayList<Future<Commit>> futures = new ArrayList<>(clients.size());
        for(Client client : clients) {
            futures.add(client.getAsync(id));
        }

        Commit finalCommit = null;
        //complete futures throw exception if any fail
        for(Future<Commit> future : futures) {
            try {
                Commit commit = future.get();
                // Clients lacking the commit return null and are skipped. If several return one,
                // the last in HashSet iteration order wins, and that order is unspecified.
                if(commit!=null) {
                    finalCommit = commit;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RouterException("Interrupted", e);
            } catch (ExecutionException e) {
                throw new RouterException(e.getCause().getMessage(), e);
            }
        }

        return finalCommit;
    }

    public List<Commit> search(Query query) {
        return search("*", query);
    }

    public List<Commit> search(String repo, Query query) {
        Set<Client> clients = getClients(repo, RouteDirection.IN);

        ArrayList<Future<List<Commit>>> futures = new ArrayList<>(clients.size());
        for(Client client : clients) {
            futures.add(client.searchAsync(query));
        }

        List<Commit> finalCommits = new ArrayList<>();
        //complete futures throw exception if any fail
        for(Future<List<Commit>> future : futures) {
            try {
                List<Commit> commits = future.get();
                if(commits!=null) {
                    // Results are concatenated without removing duplicates, so a commit held by
                    // two clients appears twice; null lists are skipped.
                    finalCommits.addAll(commits);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RouterException("Interrupted", e);
            } catch (ExecutionException e) {
                throw new RouterException(e.getCause().getMessage(), e);
            }
        }

        return finalCommits;
    }

    public void shutdown() {
        // Calls shutdown once per registration, so a client listed in several entries, such as one
        // used as both defaults, is shut down repeatedly.
        for(ArrayList<Client> clients : outBoundClients.values()) {
            for(Client client : clients) {
                client.shutdown();
            }
        }
        for(ArrayList<Client> clients : inBoundClients.values()) {
            for(Client client : clients) {
                client.shutdown();
            }
        }
    }
}
