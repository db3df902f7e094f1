// Stand-in for the DOKU SDK (com.doku.sdkocov2): the colours of the payment screen.
package com.doku.sdkocov2.model;

public class LayoutItems {

    private String toolbarColor;
    private String toolbarTextColor;
    private String backgroundColor;
    private String fontColor;
    private String buttonTextColor;

    public void setToolbarColor(String toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public void setToolbarTextColor(String toolbarTextColor) {
        this.toolbarTextColor = toolbarTextColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }
}
