/*
 * Holds one fee plan rule as a name, an id and a whole-number total, all set by the constructor
 * and read through getters. No setters exist, so values never change after construction.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models;

import java.io.Serializable;

public class FeePlanRule_Dto implements Serializable {
    private String feePlanRuleName;

    private int feePlanRuleId;
    /**
     * An int, so a total with a fractional part cannot be held here.
     */
    private int totalAmount;

    public FeePlanRule_Dto(String feePlanRuleName, int feePlanRuleId, int totalAmount) {
        this.feePlanRuleName = feePlanRuleName;
        this.feePlanRuleId = feePlanRuleId;
        this.totalAmount = totalAmount;
    }

    public String getFeePlanRuleName() {
        return feePlanRuleName;
    }

    public int getFeePlanRuleId() {
        return feePlanRuleId;
    }

    public int getTotalAmount() {
        return totalAmount;
    }
}
