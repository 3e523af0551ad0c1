/*
 * Mutable record holding a timestamp and arrays of sections, spans and pairs.
 */
package app.data.api.model;

public class Document {

    public long timestamp;

    public Meta meta;

    public Section[] sections;

    public Span[] spans;

    public Pair[] pairs;

    public Stats stats;
}
