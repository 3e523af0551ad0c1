/*
 * Holds an id, name, type and a selection type that can be changed after construction.
 */
package com.talvabex.model;

public class SelectionItem {


    /**
     * The constructor always replaces these "" defaults, so a null argument stays null.
     */
    String name = "";
    String type = "";
    int id;
    int selectionType;

    public SelectionItem(int id, String name, String type, int selectionType) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.selectionType = selectionType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public String getType() {
        return type;
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }
}
