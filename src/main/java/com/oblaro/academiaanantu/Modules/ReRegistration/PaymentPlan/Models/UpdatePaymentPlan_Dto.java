/*
 * Carries the same plan fields as PaymentPlan_Dto plus one extra rule id,
 * feeRuleIdOnlyForEditAndView, kept apart from the rule list. All values are set once by the
 * constructor.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdatePaymentPlan_Dto implements Serializable {
    private int feePlanId;
    private String feePlanName;
    private Boolean isMandatory;
    /**
     * Nothing here ties this id to an entry of feePlanRuleList; it is stored and returned on its
     * own.
     */
    private int feeRuleIdOnlyForEditAndView;
    private ArrayList<FeePlanRule_Dto> feePlanRuleList;

    public UpdatePaymentPlan_Dto(int feePlanId, String feePlanName, Boolean isMandatory, int feeRuleIdOnlyForEditAndView, ArrayList<FeePlanRule_Dto> feePlanRuleList) {
        this.feePlanId = feePlanId;
        this.feePlanName = feePlanName;
        this.isMandatory = isMandatory;
        this.feeRuleIdOnlyForEditAndView = feeRuleIdOnlyForEditAndView;
        // Stores the caller's list reference rather than a copy, so later edits to that list
        // change what getFeePlanRuleList returns.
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

    public int getFeeRuleIdOnlyForEditAndView() {
        return feeRuleIdOnlyForEditAndView;
    }

    public ArrayList<FeePlanRule_Dto> getFeePlanRuleList() {
        return feePlanRuleList;
    }
}
