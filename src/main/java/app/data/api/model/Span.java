/*
 * Mutable record of a long start and end plus title and url.
 */
package app.data.api.model;

public class Span {

    public long start, end;

    public String title;

    public String url;
}
