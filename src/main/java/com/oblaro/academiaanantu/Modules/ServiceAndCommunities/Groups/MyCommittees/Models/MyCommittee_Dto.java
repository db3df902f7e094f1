/*
 * Holds one committee's id, name, coordinator name, code, description and validity range. These
 * are set once by the constructor and exposed only through getters.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models;

import java.io.Serializable;

public class MyCommittee_Dto implements Serializable {
    private int id;
    private String committeeName;
    private String committeeCoordinatorName;
    private String committeeCode;
    private String description;
    /**
     * The validity bounds are raw long values with no unit or ordering enforced here. The
     * constructor accepts any pair, so readers cannot rely on validFromDate being at most
     * validTillDate.
     */
    private long validFromDate;
    private long validTillDate;

    /**
     * Assigns every argument unchanged; null strings are accepted and returned as null by the
     * getters.
     */
    public MyCommittee_Dto(int id, String committeeName, String committeeCoordinatorName, String committeeCode, String description, long validFromDate, long validTillDate) {
        this.id = id;
        this.committeeName = committeeName;
        this.committeeCoordinatorName = committeeCoordinatorName;
        this.committeeCode = committeeCode;
        this.description = description;
        this.validFromDate = validFromDate;
        this.validTillDate = validTillDate;
    }

    public int getId() {
        return id;
    }

    public String getCommitteeName() {
        return committeeName;
    }

    public String getCommitteeCoordinatorName() {
        return committeeCoordinatorName;
    }

    public String getCommitteeCode() {
        return committeeCode;
    }

    public String getDescription() {
        return description;
    }

    public long getValidFromDate() {
        return validFromDate;
    }

    public long getValidTillDate() {
        return validTillDate;
    }
}
