/*
 * Carries one marksheet's id, program, batch and period names, and its document path and name,
 * fixed by the constructor and readable only through getters, so an instance never changes after
 * creation. Being Serializable, it can be passed whole through Java serialization.
 */
package com.oblaro.academiaanantu.Modules.Exam.Models;

import java.io.Serializable;

public class Marksheet_Dto implements Serializable {
    private int id;
    private String programName;
    private String batchName;
    private String periodName;
    private String documentPath;
    private String documentName;

    /**
     * Four String parameters sit side by side, so arguments given in the wrong order still
     * compile.
     */
    public Marksheet_Dto(int id, String programName, String batchName, String periodName, String documentPath, String documentName) {
        this.id = id;
        this.programName = programName;
        this.batchName = batchName;
        this.periodName = periodName;
        this.documentPath = documentPath;
        this.documentName = documentName;
    }

    public int getId() {
        return id;
    }

    public String getProgramName() {
        return programName;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getPeriodName() {
        return periodName;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public String getDocumentName() {
        return documentName;
    }
}
