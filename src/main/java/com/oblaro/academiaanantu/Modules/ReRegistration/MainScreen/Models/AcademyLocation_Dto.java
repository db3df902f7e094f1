/*
 * Serializable name-and-id pair for an academy location; the constructor takes the name first and
 * the id second, and both private fields are read only through getters.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Models;

import java.io.Serializable;

public class AcademyLocation_Dto implements Serializable {
    private String academyLocationName;
    private int academyLocationId;

    public AcademyLocation_Dto(String academyLocationName, int academyLocationId) {
        this.academyLocationName = academyLocationName;
        this.academyLocationId = academyLocationId;
    }

    public String getAcademyLocationName() {
        return academyLocationName;
    }

    public int getAcademyLocationId() {
        return academyLocationId;
    }
}
