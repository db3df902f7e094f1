/*
 * Serializable name-and-id pair for a feedback option, built with the name before the id and read
 * back through two getters.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.Models;

import java.io.Serializable;

public class Feedback_Dto implements Serializable {
    private String feedbackName;
    private int feedbackId;

    public Feedback_Dto(String feedbackName, int feedbackId) {
        this.feedbackName = feedbackName;
        this.feedbackId = feedbackId;
    }

    public String getFeedbackName() {
        return feedbackName;
    }

    public int getFeedbackId() {
        return feedbackId;
    }

}
