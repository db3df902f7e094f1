/*
 * Holds one mutable program, batch and period selection as plain string fields with getters and
 * setters. The filter dialog updates it in place and passes it back through an Intent.
 */
package com.oblaro.academiaanantu.Modules.Exam.Models;

import java.io.Serializable;

/**
 * The student's current program, batch and period, as stored under "exam_result" at login and
 * read by the result report and course screens. Ids are numeric strings. Serializable lets it
 * travel as an Intent extra.
 */
public class ExamResult_Dto implements Serializable {
    /**
     * Every field starts null until set, so readers must allow for null ids and names.
     */
    private String programName;
    private String programId;
    private String batch;
    /**
     * Print names sit beside the plain names. The filter dialog sets both print names to empty
     * strings whenever it picks a batch or period.
     */
    private String batchPrintName;
    /**
     * Ids are strings, so the filter dialog matches them as text: "7" and "07" differ.
     */
    private String batchId;
    private String period;
    private String periodPrintName;
    private String periodId;

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getBatchPrintName() {
        return batchPrintName;
    }

    public void setBatchPrintName(String batchPrintName) {
        this.batchPrintName = batchPrintName;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriodPrintName() {
        return periodPrintName;
    }

    public void setPeriodPrintName(String periodPrintName) {
        this.periodPrintName = periodPrintName;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }
}
