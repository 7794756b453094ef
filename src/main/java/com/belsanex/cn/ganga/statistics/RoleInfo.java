/*
 * Holds one game character's details, with a check that its descriptive text fields are filled in.
 */
package com.belsanex.cn.ganga.statistics;

import android.text.TextUtils;

public class RoleInfo
{

    public String roleId; // 角色id
    public String gameServer; // 游服
    public String career;
    public String race;
    public int level; // 等级信息
    public String roleName;

    public RoleInfo()
    {

    }

    public RoleInfo(String roleId, String gameServer, String career, String race, int level, String roleName)
    {
        this.roleId = roleId;
        this.gameServer = gameServer;
        this.career = career;
        this.race = race;
        this.level = level;
        this.roleName = roleName;
    }

    /**
     * True only when roleId, roleName, career, gameServer and race are all non-null and non-empty;
     * level is not checked, so 0 passes.
     */
    public boolean hasAllFields()
    {
        if (!TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(roleName) && !TextUtils.isEmpty(career) && !TextUtils.isEmpty(gameServer)
                && !TextUtils.isEmpty(race))
        {
            return true;
        }
        else
            return false;
    }

}
