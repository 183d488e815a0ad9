/*
 * Describes the player attached to an event: the account plus server, level and role details. The
 * account is mandatory. Every other field keeps its default of empty string, 0 or -1 when passed
 * as null. The shorter constructor and the copy constructor both route through the full one, so
 * the same checks apply.
 */
package com.elvano.yad.model;

import com.elvano.yad.util.MiscUtils;

/**
 * @class     Identity
 * @brief     玩家信息
 */
public class Identity {

    /** 账号 */
    public String account;

    /** 服务器id */
    public String server_id = "";

    /** 等级 */
    public Integer level = 0;

    /** 角色id */
    public String role_id = "";

    /** 角色类型 */
    public Integer role_type = -1;

    /** 角色职业 */
    public Integer role_career = -1;

    /** 角色名 */
    public String role_name = "";

    public Identity(String account, String server_id, Integer level, String role_id,
                    Integer role_type, Integer role_career, String role_name) {
        // Uses MiscUtils.isEmpty, so both null and zero-length accounts are rejected.
        if (MiscUtils.isEmpty(account)) {
            throw new IllegalArgumentException("account: " + account);
        }
        this.account = account;
        if (server_id != null) this.server_id = server_id;
        if (level != null) this.level = level;
        if (role_id != null) this.role_id = role_id;
        if (role_type != null) this.role_type = role_type;
        if (role_career != null) this.role_career = role_career;
        if (role_name != null) this.role_name = role_name;
    }

    public Identity(String account, String areaId, Integer level, String role_id) {
        this(account, areaId, level, role_id, -1, -1, "");
    }

    /**
     * A null source throws NullPointerException when its fields are read. A source whose public
     * account was cleared throws IllegalArgumentException.
     */
    public Identity(Identity identity) {
        this(identity.account, identity.server_id, identity.level, identity.role_id,
                identity.role_type, identity.role_career, identity.role_name);
    }
}
