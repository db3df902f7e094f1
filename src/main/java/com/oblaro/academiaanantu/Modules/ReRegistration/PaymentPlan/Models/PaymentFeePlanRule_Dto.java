/*
 * Pairs a fee plan with one of its rules and a selection flag, all fixed at construction. Equality
 * and hashing look only at the plan id and plan name. Collections therefore treat every rule of
 * the same plan as one entry.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models;

import java.io.Serializable;
import java.util.Objects;

public class PaymentFeePlanRule_Dto implements Serializable {
    private int feePlanId;
    private String feePlanName;

    private int feePlanRuleId;
    private String feePlanRuleName;
    /**
     * Kept as text, unlike the int total in FeePlanRule_Dto, so no numeric check is made on it.
     */
    private String feePlanRuleAmount;
    private boolean isSelected;

    public PaymentFeePlanRule_Dto(int feePlanId, String feePlanName, int feePlanRuleId, String feePlanRuleName, String feePlanRuleAmount, boolean isSelected) {
        this.feePlanId = feePlanId;
        this.feePlanName = feePlanName;
        this.feePlanRuleId = feePlanRuleId;
        this.feePlanRuleName = feePlanRuleName;
        this.feePlanRuleAmount = feePlanRuleAmount;
        this.isSelected = isSelected;
    }

    public int getFeePlanId() {
        return feePlanId;
    }

    public String getFeePlanName() {
        return feePlanName;
    }

    public int getFeePlanRuleId() {
        return feePlanRuleId;
    }

    public String getFeePlanRuleName() {
        return feePlanRuleName;
    }

    public String getFeePlanRuleAmount() {
        return feePlanRuleAmount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Compares only feePlanId and feePlanName. For example, objects with feePlanId 5, name "Term"
     * and rule ids 1 and 2 are equal, so a HashSet keeps only the first one added. feePlanName
     * must be non-null on the receiver, or feePlanName.equals throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        PaymentFeePlanRule_Dto paymentFeePlanRule_dto = (PaymentFeePlanRule_Dto) obj;
        return feePlanId == paymentFeePlanRule_dto.feePlanId && feePlanName.equals(paymentFeePlanRule_dto.feePlanName);
    }

    /**
     * Hashes the same two fields that equals compares, which keeps the equals/hashCode contract.
     * Objects.hash accepts a null name.
     */
    @Override
    public int hashCode() {
        return Objects.hash(feePlanId, feePlanName);
    }
}
