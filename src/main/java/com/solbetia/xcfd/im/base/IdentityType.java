/*
 * Special account identities keyed by numeric code, each with a display name and flags for admin
 * rights, deleting messages, writing and reading. A table built at class load maps codes to
 * entries for fromCode, which the instance helpers use to classify a code; needShow decides from a
 * code and the topic kind whether that identity is one to show.
 */
package com.solbetia.xcfd.im.base;

import android.util.SparseArray;

public enum IdentityType {

    OFFICIAL(10000, "官方", true, false, true, true),

    CS(10001, "客服", true, true, true, true),

    ADMIN(10002, "管理员", true, true, true, true),

    ADMIN_READONLY(10003, "管理员", true, false, false, true),

    ROBOT(10004, "机器人", true, false, true, true),

    BROADCAST(10005, "主播"),

    BROADCAST_SPECIAL(10006, "特邀主播"),

    CS_ADV(10007, "高级客服", true, true, true, true),
    ;

    private static final SparseArray<IdentityType> IT = new SparseArray<>();

    /**
     * Used by the broadcaster entries, whose four flags keep Java's default false.
     */
    IdentityType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    IdentityType(int code, String name, boolean admin, boolean deleteMsg, boolean writable, boolean readable) {
        this.code = code;
        this.name = name;
        this.admin = admin;
        this.deleteMsg = deleteMsg;
        this.writable = writable;
        this.readable = readable;
    }

    static {
        for (IdentityType identityType: IdentityType.values()) {
            // Codes are unique, so each entry keeps its own slot; unknown codes make fromCode
            // return null.
            IT.put(identityType.code, identityType);
        }
    }

    public static IdentityType fromCode(int code) {
        return IT.get(code);
    }

    int code;

    String name;

    boolean admin;

    boolean deleteMsg;

    boolean writable;

    boolean readable;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isDeleteMsg() {
        return deleteMsg;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isReadable() {
        return readable;
    }

    /**
     * These helpers ignore the receiver and depend only on the code argument, e.g. any entry's
     * isOfficial(10000) is true.
     */
    public boolean isOfficial(int code) {
        return fromCode(code) == OFFICIAL;
    }

    public boolean isCustomService(int code) {
        return fromCode(code) == CS;
    }

    public boolean isAdmin(int code) {
        return fromCode(code) == ADMIN;
    }

    public boolean isRobot(int code) {
        return fromCode(code) == ROBOT;
    }

    // 代表是频道还是私聊
    public boolean needShow(int code, boolean isBroadcastTopic) {
        IdentityType identityType = fromCode(code);
        // Unknown codes are never shown.
        if (identityType == null) {
            return false;
        }

        // Admin identities show in every topic kind.
        if (identityType == ADMIN || identityType == ADMIN_READONLY) {
            return true;
        }

        if (isBroadcastTopic) {
            // In a broadcast topic only the two broadcaster identities show besides admins.
            if (identityType == BROADCAST || identityType == BROADCAST_SPECIAL) {
                return true;
            }
            return false;
        } else {
            // Elsewhere the official and both customer-service identities show, e.g. code 10007
            // returns true and 10004 returns false.
            boolean isCS = identityType == OFFICIAL || identityType == CS || identityType == CS_ADV;

            return isCS;
        }
    }
}
