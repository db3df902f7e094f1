package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Models;

/** One community of the pick-list: its id and name. */
public class CommunityName_Dto {
    private final int id;
    private final String value;

    public CommunityName_Dto(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
