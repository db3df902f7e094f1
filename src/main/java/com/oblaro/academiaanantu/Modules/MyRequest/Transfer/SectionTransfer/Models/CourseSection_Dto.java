/*
 * Serializable holder for a course section pairing: two int ids and two code strings, set only by
 * the constructor; the fields are private and only getters exist, so an instance cannot change
 * once built.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Models;

import java.io.Serializable;

public class CourseSection_Dto implements Serializable {
    private int id;
    private int sectionId;
    private String code;
    private String sectionCode;

    public CourseSection_Dto(int id, int sectionId, String code, String sectionCode) {
        this.id = id;
        this.sectionId = sectionId;
        this.code = code;
        this.sectionCode = sectionCode;
    }

    public int getId() {
        return id;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getCode() {
        return code;
    }

    public String getSectionCode() {
        return sectionCode;
    }
}
