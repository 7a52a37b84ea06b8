/*
 * Holds one album for the picker. addPhoto appends to two parallel lists: photos holds id and
 * path, and photoPaths holds the path alone. Identity rests on id alone, which equals and hashCode
 * share, so albums work as map keys.
 */
package com.belribex.lolicam;

import java.util.ArrayList;
import java.util.List;

/**
 * A media-store bucket (or the all-pictures album): its name, cover and photos, newest first.
 * Two albums are the same album when their bucket ids match.
 */
public class Album {
    public String id;
    public String name;
    public String coverPath;
    public long dateAdded;
    /**
     * Both lists are public, but only addPhoto keeps them in step; adding to one directly puts
     * them out of order with each other.
     */
    public final List<PhotoItem> photos = new ArrayList<>();
    public final List<String> photoPaths = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Appends without sorting, so the caller's order of calls is the order shown.
     */
    public void addPhoto(int id, String path) {
        photos.add(new PhotoItem(id, path));
        photoPaths.add(path);
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Album)) {
            return false;
        }
        String other = ((Album) o).id;
        // Two albums with null ids are equal; name, cover and photos are ignored.
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
