/*
 * Holds a song's display name and path, both fixed at construction; SongAdapter shows the name and
 * passes the whole item to its listener.
 */
package com.tallelia.ringtonemanager.lite;

/**
 * A song found in storage: its name without the extension and its file path.
 */
public class SongItem {
    final String name;
    final String path;

    public SongItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /** The list's filter matches songs by what this returns. */
    @Override
    public String toString() {
        return name;
    }
}
