package com.kbeanie.multipicker.api.entity;

/** Stand-in for the image picker library's picked image: the path of its local copy. */
public class ChosenImage {
    private final String originalPath;

    public ChosenImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
