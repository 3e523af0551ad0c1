/*
 * Mutable heading and int level holding an array of nested Item records, each with id, name,
 * offset and count.
 */
package app.data.api.model;

public class Section {

    public String heading;

    public int level;

    public Item[] items;

    public static final class Item {

        public long id;

        public String name;

        public String description;

        public long offset;

        public int count;
    }
}
