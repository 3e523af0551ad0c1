/*
 * A named, typed item whose equality and hash depend only on id when id is set, and on object
 * identity when id is null. selectedItemType is the only field with a setter.
 */
package com.talvabex.model;

import java.io.Serializable;

public class SelectableItem2 implements Serializable {

       String name;
       int selectedItemType;
        Integer id;

        public SelectableItem2(String name, int selectedItemType, Integer id) {
        this.name = name;
        this.selectedItemType = selectedItemType;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SelectableItem2)) {
            return false;
        }
        SelectableItem2 selectableItem = (SelectableItem2) o;
        // Two items with id 5 are equal even if their names or types differ, so a hash set keeps
        // only one of them.
        return id == null ? this == o : id.equals(selectableItem.id);
    }

    /**
     * Unboxes id and throws NullPointerException when id is null.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSelectedItemType() {
        return selectedItemType;
    }

    @Override
    public int hashCode() {
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }

        public void setSelectedItemType(int selectedItemType) {
            this.selectedItemType = selectedItemType;
        }
}
