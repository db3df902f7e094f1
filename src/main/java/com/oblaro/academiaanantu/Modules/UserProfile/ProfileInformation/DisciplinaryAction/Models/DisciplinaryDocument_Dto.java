/*
 * Immutable, serializable record of one attached document: its id, file name and path, all strings
 * set once in the constructor.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models;

import java.io.Serializable;

/** A document attached to a disciplinary action or incident. */
public class DisciplinaryDocument_Dto implements Serializable {
    private final String id;
    private final String name;
    private final String path;

    public DisciplinaryDocument_Dto(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPath() { return path; }
}
