/*
 * A pick-list entry for one community, with its id and name kept by Parent_Dto.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.MyCommunities.Models;

import com.oblaro.academiaanantu.CommonClass.Parent_Dto;

/** One community of the pick-list: its id and name. */
public class CommunityName_Dto extends Parent_Dto {
    public CommunityName_Dto(int id, String value) {
        super(id, value);
    }
}
