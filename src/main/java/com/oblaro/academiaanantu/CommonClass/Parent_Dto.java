/*
 * An immutable id and value pair; ArrayAdapters show the value through toString, while callers
 * read the id of the chosen row.
 */
package com.oblaro.academiaanantu.CommonClass;

/** An id and its display value, the row of most dropdowns; "Select" with id 0 stands for no choice. */
public class Parent_Dto {
    private final int id;
    private final String value;

    public Parent_Dto(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
