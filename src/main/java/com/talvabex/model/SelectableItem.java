/*
 * Serializable named item whose equality rests on its Integer id, plus a selection type that can
 * be changed.
 */
package com.talvabex.model;

import java.io.Serializable;

public class SelectableItem implements Serializable{

    private String name;
    private int selectedItemType;
    private Integer id;

    public SelectableItem(String name, int selectedItemType, Integer id) {
        this.name = name;
        this.selectedItemType = selectedItemType;
        this.id = id;
    }

    /**
     * Leaves selectedItemType at 0.
     */
    public SelectableItem(String name, Integer id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public boolean equals(Object item) {
        if(!(item instanceof SelectableItem)){
            return  false;
        }else{

            SelectableItem currentItem = (SelectableItem) item;
            // Items match by id value, e.g. two items with id 7 are equal whatever their names;
            // without an id, only the same instance matches.
            return id != null ? id.equals(currentItem.id) : this == currentItem;

        }
    }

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
        // Mirrors equals: the id's hash when an id is present, the identity hash otherwise.
        if(id!=null) {
            return id.hashCode();
        } else {
            return super.hashCode();
        }
    }

    public void setSelectedItemType(int selectedItemType) {
        this.selectedItemType = selectedItemType;
    }
}
