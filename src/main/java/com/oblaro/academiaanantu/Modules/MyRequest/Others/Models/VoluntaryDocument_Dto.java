/*
 * An immutable pair of name and path, fixed by the constructor; nothing here checks for null or
 * empty values.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.Models;

/** A voluntary document: the name the user gave it and its uploaded path. */
public class VoluntaryDocument_Dto {
    private final String value;
    private final String path;

    public VoluntaryDocument_Dto(String value, String path) {
        this.value = value;
        this.path = path;
    }

    public String getValue() { return value; }
    public String getPath() { return path; }
}
