/*
 * A plain mutable holder: every field starts null and is set and read only through its paired
 * getter and setter, with no checks.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.Models;

/** The requester shown in the add screens' popup: name (with admission code), contact, program and batch. */
public class RequesterDetails_Dto {
    /**
     * The field and its accessors keep the spelling requeserName, so callers must use
     * getRequeserName and setRequeserName.
     */
    private String requeserName;
    private String mobileNumber;
    private String emailId;
    private String program;
    private String batch;

    public String getRequeserName() { return requeserName; }
    public void setRequeserName(String requeserName) { this.requeserName = requeserName; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getEmailId() { return emailId; }
    public void setEmailId(String emailId) { this.emailId = emailId; }
    public String getProgram() { return program; }
    public void setProgram(String program) { this.program = program; }
    public String getBatch() { return batch; }
    public void setBatch(String batch) { this.batch = batch; }
}
