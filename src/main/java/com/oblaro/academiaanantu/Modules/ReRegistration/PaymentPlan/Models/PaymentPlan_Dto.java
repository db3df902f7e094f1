/*
 * Describes a fee plan by its id, name and mandatory flag, with its rules as a list of
 * FeePlanRule_Dto, all fixed by the constructor.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentPlan_Dto implements Serializable {
    private int feePlanId;
    private String feePlanName;
    /**
     * A boxed Boolean, so it may hold null; unboxing the result of getMandatory into a boolean
     * then throws NullPointerException.
     */
    private Boolean isMandatory;
    private ArrayList<FeePlanRule_Dto> feePlanRuleList;

    public PaymentPlan_Dto(int feePlanId, String feePlanName, Boolean isMandatory, ArrayList<FeePlanRule_Dto> feePlanRuleList) {
        this.feePlanId = feePlanId;
        this.feePlanName = feePlanName;
        this.isMandatory = isMandatory;
        // Stores the list reference as given, so changes made through the caller's list or through
        // getFeePlanRuleList show up here.
        this.feePlanRuleList = feePlanRuleList;
    }

    public int getFeePlanId() {
        return feePlanId;
    }

    public String getFeePlanName() {
        return feePlanName;
    }

    public Boolean getMandatory() {
        return isMandatory;
    }

    public ArrayList<FeePlanRule_Dto> getFeePlanRuleList() {
        return feePlanRuleList;
    }
}
