/*
 * Describes one participant by name, designation, responsibility and user type, together with the
 * period of that role. All values are fixed at construction.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommittees.Models;

import java.io.Serializable;

public class Participants_Dto implements Serializable {

    /**
     * The participant is kept as plain text only, with no numeric id alongside it.
     */
    private String participant;
    private String designation;
    private String responsibility;
    private String userType;
    /**
     * fromDate and toDate are raw long values; the class checks neither their unit nor that
     * fromDate comes before toDate.
     */
    private long fromDate;
    private long toDate;

    public Participants_Dto(String participant, String designation, String responsibility, String userType, long fromDate, long toDate) {
        this.participant = participant;
        this.designation = designation;
        this.responsibility = responsibility;
        this.userType = userType;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public String getParticipant() {
        return participant;
    }

    public String getDesignation() {
        return designation;
    }

    public String getResponsibility() {
        return responsibility;
    }

    public String getUserType() {
        return userType;
    }

    public long getFromDate() {
        return fromDate;
    }

    public long getToDate() {
        return toDate;
    }
}
