/*
 * Mutable holder of int and long fields, width, height and one boolean flag.
 */
package app.data.api.model;

public class Stats {

    public int count;

    public long firstSeen, lastSeen, duration, size;

    public int width, height;

    public boolean enabled;
}
