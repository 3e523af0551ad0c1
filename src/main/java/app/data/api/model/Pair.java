/*
 * Immutable key and value strings, both fixed once the constructor assigns them.
 */
package app.data.api.model;

public class Pair {

    public final String key, value;

    public Pair(String k, String v) {
        key = k;
        value = v;
    }
}
