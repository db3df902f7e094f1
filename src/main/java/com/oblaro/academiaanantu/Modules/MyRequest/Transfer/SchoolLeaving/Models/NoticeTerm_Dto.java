/*
 * Serializable holder pairing an int id and a display string with a long end date, all set in the
 * constructor and read through getters.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving.Models;

import java.io.Serializable;

public class NoticeTerm_Dto implements Serializable {
    int id;
    String value;
    long endDate;

    public NoticeTerm_Dto(int id, String value, long endDate) {
        this.id = id;
        this.value = value;
        this.endDate = endDate;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public long getEndDate() {
        return endDate;
    }
}
