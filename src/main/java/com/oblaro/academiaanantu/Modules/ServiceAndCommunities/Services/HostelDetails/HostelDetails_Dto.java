/*
 * Holds one hostel allotment as sixteen text fields covering the hostel, building, room and bed,
 * the allotment and its status, check-in and check-out, and two document id strings. Every value
 * is set once by the constructor and read through getters. There are no setters and no checks.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.HostelDetails;

import java.io.Serializable;

public class HostelDetails_Dto implements Serializable {

    private String hostelCode;
    private String hostelName;

    private String buildingCode;
    private String buildingName;

    /**
     * Floor and room numbers are strings. They keep any leading zeros or letters the caller
     * supplies and compare as text, so "10" sorts before "9".
     */
    private String floorNo;
    private String roomNo;
    private String roomType;

    /**
     * Dates here are strings, unlike the long dates in the other DTOs, so this class neither
     * parses nor validates them.
     */
    private String allotmentDate;
    private String allottedBy;
    private String status;

    private String bedNo;
    private String checkInDate;
    private String checkOutDate;
    private String checkInRemark;
    /**
     * documentId and encryptedDocId are stored independently; nothing here derives one from the
     * other or checks that they match.
     */
    private String documentId;
    private String encryptedDocId;

    /**
     * Takes sixteen String parameters by position. Swapping two of them, such as checkInDate and
     * checkOutDate, compiles without error, so call sites must keep this exact order.
     */
    public HostelDetails_Dto(String hostelCode, String hostelName, String buildingCode, String buildingName, String floorNo, String roomNo, String roomType, String allotmentDate, String allottedBy, String status, String bedNo, String checkInDate, String checkOutDate, String checkInRemark, String documentId, String encryptedDocId) {
        this.hostelCode = hostelCode;
        this.hostelName = hostelName;
        this.buildingCode = buildingCode;
        this.buildingName = buildingName;
        this.floorNo = floorNo;
        this.roomNo = roomNo;
        this.roomType = roomType;
        this.allotmentDate = allotmentDate;
        this.allottedBy = allottedBy;
        this.status = status;
        this.bedNo = bedNo;
        this.checkInDate = checkInDate;
        this.checkOutDate = checkOutDate;
        this.checkInRemark = checkInRemark;
        this.documentId = documentId;
        this.encryptedDocId = encryptedDocId;
    }

    public String getHostelCode() {
        return hostelCode;
    }

    public String getHostelName() {
        return hostelName;
    }

    public String getBuildingCode() {
        return buildingCode;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getFloorNo() {
        return floorNo;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getAllotmentDate() {
        return allotmentDate;
    }

    public String getAllottedBy() {
        return allottedBy;
    }

    public String getStatus() {
        return status;
    }

    public String getBedNo() {
        return bedNo;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public String getCheckInRemark() {
        return checkInRemark;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getEncryptedDocId() {
        return encryptedDocId;
    }
}
