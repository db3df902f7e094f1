/*
 * Serializable holder of three document strings, the id included as text. The constructor
 * overwrites the empty-string defaults with its arguments, so a null argument leaves that field
 * null.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Models;

import java.io.Serializable;

public class TCDocument_Dto implements Serializable {
    private String documentName = "";
    private String documentId = "";
    private String documentPath = "";

    public TCDocument_Dto(String documentName, String documentId, String documentPath) {
        this.documentName = documentName;
        this.documentId = documentId;
        this.documentPath = documentPath;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentPath() {
        return documentPath;
    }
}
