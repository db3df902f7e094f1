/*
 * Records a community entry: the community's name and id, joining and exit dates, a remark, and
 * the record's own id and version. All of these are fixed by the constructor.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Models;

import java.io.Serializable;

public class MyCommunity_Dto implements Serializable {
    private String communityName;
    /**
     * communityNameId is separate from the id field further down; each is stored and returned
     * unchanged.
     */
    private int communityNameId;
    private long joiningDate;
    private String remark;
    /**
     * A primitive long, so an absent exit cannot be null; whatever value the caller passed stands
     * for that case.
     */
    private long exitDate;
    private int id;
    private int version;

    public MyCommunity_Dto(String communityName, int communityNameId, long joiningDate, String remark, long exitDate, int id, int version) {
        this.communityName = communityName;
        this.communityNameId = communityNameId;
        this.joiningDate = joiningDate;
        this.remark = remark;
        this.exitDate = exitDate;
        this.id = id;
        this.version = version;
    }

    public String getCommunityName() {
        return communityName;
    }

    public int getCommunityNameId() {
        return communityNameId;
    }

    public long getJoiningDate() {
        return joiningDate;
    }

    public String getRemark() {
        return remark;
    }

    public long getExitDate() {
        return exitDate;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }
}
