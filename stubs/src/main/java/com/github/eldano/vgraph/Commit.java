// Stand-in for the Commit class of the vgraph library, which no registry serves:
// only the id and the repository that this project reads.
package com.github.eldano.vgraph;

public class Commit {
    private String id;
    private String repo;

    public Commit(String id, String repo) {
        this.id = id;
        this.repo = repo;
    }

    public String getId() {
        return id;
    }

    public String getRepo() {
        return repo;
    }
}
