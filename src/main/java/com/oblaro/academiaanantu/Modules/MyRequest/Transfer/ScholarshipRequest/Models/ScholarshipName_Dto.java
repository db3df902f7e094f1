/*
 * Serializable holder for one scholarship entry: the constructor fills an int id and three
 * strings, and the four getters return them as stored.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest.Models;

import java.io.Serializable;

public class ScholarshipName_Dto implements Serializable {
    int id;
    /**
     * The amount is kept as a String, so any arithmetic needs parsing by the caller.
     */
    String amount, scholarshipName, scholarshipAmountType;

    public ScholarshipName_Dto(int id, String amount, String scholarshipName, String scholarshipAmountType) {
        this.id = id;
        this.amount = amount;
        this.scholarshipName = scholarshipName;
        this.scholarshipAmountType = scholarshipAmountType;
    }

    public int getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getScholarshipName() {
        return scholarshipName;
    }

    public String getScholarshipAmountType() {
        return scholarshipAmountType;
    }
}
