package com.alnerix.ace;

/**
 * A clique with its head, description and the drawable resource of its photo.
 */
public class Cliques {
    String cliqueName;
    String cliqueHead;
    String cliqueDescription;
    /**
     * A drawable resource id; the clique card's image is created from it.
     */
    int photoId;

    Cliques(String cliqueName, String cliqueHead, String cliqueDescription, int photoId) {
        this.cliqueName = cliqueName;
        this.cliqueHead = cliqueHead;
        this.cliqueDescription = cliqueDescription;
        this.photoId = photoId;
    }
}
