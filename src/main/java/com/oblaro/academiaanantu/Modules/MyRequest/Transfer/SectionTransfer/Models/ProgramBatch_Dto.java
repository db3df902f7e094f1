/*
 * Serializable holder for one program, batch and section combination, each with an int id and a
 * display name. All six fields are private and set only by the constructor, so an instance stays
 * fixed once built.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Models;

import java.io.Serializable;

public class ProgramBatch_Dto implements Serializable {
    private int programId;
    private int batchId;
    private int sectionId;
    private String programName;
    private String batchName;
    private String sectionName;

    /**
     * Arguments are three ids then three names, each group in program, batch, section order.
     */
    public ProgramBatch_Dto(int programId, int batchId, int sectionId, String programName, String batchName, String sectionName) {
        this.programId = programId;
        this.batchId = batchId;
        this.sectionId = sectionId;
        this.programName = programName;
        this.batchName = batchName;
        this.sectionName = sectionName;
    }

    public int getProgramId() {
        return programId;
    }

    public int getBatchId() {
        return batchId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getSectionName() {
        return sectionName;
    }
}
