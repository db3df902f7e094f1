/*
 * Describes one service record: its id and version, the service name and id, a remark, the fee
 * plan and rule stage as name/id pairs, a date range, an amount and a fee plan rule id. All
 * thirteen values are set once by the constructor and read back through getters.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.Models;

import java.io.Serializable;

public class MyService_Dto implements Serializable {
    private int id;
    private int version;

    private String serviceName;
    private int serviceNameId;

    private String remark;

    /**
     * feePlan and feePlanRuleStage are text, each paired with a separate id field. The class does
     * not keep a name consistent with its id.
     */
    private String feePlan;

    private int feePlanId;
    private String feePlanRuleStage;
    private int feePlanRuleStageId;
    private long startDate;
    private long endDate;
    /**
     * A double, unlike the int and String amounts in the fee plan DTOs. It can hold fractions but
     * is subject to binary rounding: 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double amountToBePaid;

    /**
     * Stored apart from feePlanRuleStageId; both are kept and returned exactly as given.
     */
    private int feePlanRuleId;

    /**
     * Parameters are positional, and several share the type int or long, so mixing up startDate
     * and endDate, or two id arguments, compiles silently.
     */
    public MyService_Dto(int id, int version, String serviceName, int serviceNameId, String remark, String feePlan, int feePlanId, String feePlanRuleStage, int feePlanRuleStageId, long startDate, long endDate, double amountToBePaid, int feePlanRuleId) {
        this.id = id;
        this.version = version;
        this.serviceName = serviceName;
        this.serviceNameId = serviceNameId;
        this.remark = remark;
        this.feePlan = feePlan;
        this.feePlanId = feePlanId;
        this.feePlanRuleStage = feePlanRuleStage;
        this.feePlanRuleStageId = feePlanRuleStageId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.amountToBePaid = amountToBePaid;
        this.feePlanRuleId = feePlanRuleId;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getServiceNameId() {
        return serviceNameId;
    }

    public String getRemark() {
        return remark;
    }

    public String getFeePlan() {
        return feePlan;
    }

    public int getFeePlanId() {
        return feePlanId;
    }

    public String getFeePlanRuleStage() {
        return feePlanRuleStage;
    }

    public int getFeePlanRuleStageId() {
        return feePlanRuleStageId;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public double getAmountToBePaid() {
        return amountToBePaid;
    }

    public int getFeePlanRuleId() {
        return feePlanRuleId;
    }
}
