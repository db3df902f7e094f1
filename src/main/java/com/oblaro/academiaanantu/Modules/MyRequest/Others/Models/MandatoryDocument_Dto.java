package com.oblaro.academiaanantu.Modules.MyRequest.Others.Models;

import java.io.Serializable;

/**
 * Serializable document entry. showDocName always starts false on construction; the add screens
 * set it directly once a file is uploaded; the other fields are set freely via setters.
 */
public class MandatoryDocument_Dto implements Serializable {
    int id;
    String value;
    String path;
    public boolean showDocName = false;

    public MandatoryDocument_Dto(int id, String value, String path) {
        this.id = id;
        this.value = value;
        this.path = path;
        this.showDocName = false;
    }

    public boolean isShowDocName() {
        return showDocName;
    }

    public void setShowDocName(boolean showDocName) {
        this.showDocName = showDocName;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
