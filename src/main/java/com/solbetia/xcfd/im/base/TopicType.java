/*
 * Maps 64-bit topic IDs to topic kinds by their top byte, and gives each kind a mask, a single-bit
 * level and flag bits. The static block builds QUICK_TYPE_MAP, a table indexed by top byte, which
 * map() reads; the is* helpers all go through map(). Instance methods test or set a kind's mask
 * bits on an ID and read its flags. Level bits and flag bits are separate value spaces held in
 * different fields.
 */
package com.solbetia.xcfd.im.base;

import android.util.SparseArray;

/**
 * title: 主题类型, 掩码
 */

public enum TopicType {
    //mask, level, flag, joinable
    NA(0, 0),
    /**
     * Each constant sets a distinct top byte (mask >> 56) and a level bit; for example, PUBLIC has
     * top byte 0x10 and level 0x01.
     */
    PUBLIC(0x1000000000000000L, 0x01, TopicType.AUTO_SUB_TOPIC),
    LEVEL_PUBLIC(0x2000000000000000L, 0x02, TopicType.AUTO_SUB_TOPIC),
    GROUP(0x3000000000000000L, 0x04, TopicType.AUTO_SUB_TOPIC, true),
    P2P(0x4000000000000000L, 0x08, TopicType.PRIVATE_TOPIC),
    ROBOT(0x5000000000000000L, 0x10, TopicType.PRIVATE_TOPIC),
    PERSONAL_SVC(0x6000000000000000L, 0x20, TopicType.PRIVATE_TOPIC),
    TXT_STREAM(0x7000000000000000L, 0x40),
    LEVEL_TXT_STREAM(0x0F00000000000000L, 0x80),
    LIVE_CO_TXT_STREAM(0x0E00000000000000L, 0x100),
    LEVEL_LIVE_CO_TXT_STREAM(0x0D00000000000000L, 0x200),

    /**
     * The explicit 0x000 flag makes this channel neither private nor auto-subscribed, while still
     * marking it joinable.
     */
    PERSON_LIVE_CHANNEL(0x0C00000000000000L, 0x400, 0x000, true),
    PRODUCT_CHANNEL(0x0B00000000000000L, 0x800),
    RESERVED_2(0x0A00000000000000L, 0x1000),
    CUS_SVC(0x0900000000000000L, 0x2000, TopicType.AUTO_SUB_TOPIC),
    RESERVED_4(0x0800000000000000L, 0x4000),

    ;

    protected final long mask;
    protected final int level;
    protected final String blockName;
    /**
     * This is the index into QUICK_TYPE_MAP; across these constants it ranges from 0 (NA) to 0x70
     * = 112 (TXT_STREAM).
     */
    protected final int high;//高8位
    protected final int flag;
    protected final boolean joinable;

    public final static int TRACE = 0x20000000;
    public final static int UPLOAD = 0x10000000;
    public final static int PUBLIC_TOPIC = 0x01 | 0x02;
    public final static int SYNTHETIC_TOPIC = 0x10 | 0x20;
    public final static int LIVE_TOPIC = 0x40 | 0x80 | 0x100 | 0x200;
    /**
     * The group constants are unions of level bits; ALL_TOPIC covers every bit from 0x001 through
     * 0x800, that is 0xFFF.
     */
    public final static int ALL_TOPIC = TopicType.PUBLIC_TOPIC | 0x04 | 0x08 | TopicType.SYNTHETIC_TOPIC | TopicType.LIVE_TOPIC | 0x400 | 0x800;
    /**
     * These are flag bits, not level bits; PRIVATE_TOPIC has the same value 0x800 as
     * PRODUCT_CHANNEL's level, so it is only meaningful when tested against flag.
     */
    public final static int PRIVATE_TOPIC = 0x0800;
    public final static int AUTO_SUB_TOPIC = 0x1000;
    public final static int ALL = 0x7FFFFFFF;

    private final static SparseArray<TopicType> TYPES = new SparseArray<>(TopicType.values().length);

    TopicType(long mask, int level) {
        this(mask, level, 0);
    }

    TopicType(long mask, int level, int flag) {
        this(mask, level, flag, false);
    }

    TopicType(long mask, int level, int flag, boolean joinable) {
        this.mask = mask;
        // No constant sets the sign bit, so the arithmetic shift leaves high in the range 0 to
        // 127.
        this.high = (int) (mask >> 56);
        this.level = level;
        this.blockName = "block." + name();
        this.flag = flag;
        this.joinable = joinable;
    }

    public boolean isJoinable() {
        return joinable;
    }

    public String getBlockName() {
        return this.blockName;
    }

    public long getMask() {
        return this.mask;
    }

    public int getLevel() {
        return level;
    }

    public static TopicType map(long topicId) {
        //取topicId最高字节作为类型
        int high = (int) ((topicId & 0xFF00000000000000L) >> 56);
        // Worked case: topicId 0x4000000000000123 gives a high byte of 0x40 = 64, which is within
        // MAX_SIZE 112 and maps to P2P. A top byte of 0x71 exceeds 112 and returns NA.
        if (high > MAX_SIZE) {
            return NA;
        }
        return QUICK_TYPE_MAP[high];
    }

    /**
     * 是否是客服的RealtimeTopic
     */
    public static boolean isCusSvc(long realTimeTopicId) {
        return TopicType.map(realTimeTopicId) == CUS_SVC;
    }

    /**
     * 是否是P2PTopic
     */
    public static boolean isP2PTopic(long topicId) {
        return TopicType.map(topicId) == P2P;
    }

    /**
     * 是否是机器人主题
     */
    public static boolean isRobot(long topicId) {
        return TopicType.map(topicId) == ROBOT;
    }

    /**
     * 是否是公开主题
     */
    public static boolean isPublic(long topicId) {
        TopicType tt = TopicType.map(topicId);
        // PUBLIC and LEVEL_PUBLIC (top bytes 0x10 and 0x20) both count as public.
        return tt == PUBLIC || tt == LEVEL_PUBLIC;
    }

    public boolean isMyType(long seq) {
        // This is a subset test, unlike map's exact byte lookup. A top byte of 0x50 (ROBOT)
        // contains P2P's 0x40 bits and so passes P2P.isMyType, and NA's zero mask matches every
        // seq.
        return (seq & this.mask) == this.mask;
    }

    public long maskTopicId(long topicId) {
        // Only ORs the bits in, without clearing any others; for example, 0x7B becomes
        // 0x400000000000007B for P2P.
        return topicId | getMask();
    }

    public boolean isPrivateTopic() {
        return (flag & PRIVATE_TOPIC) > 0;
    }

    public boolean isAutoSubTopic() {
        return (flag & AUTO_SUB_TOPIC) > 0;
    }

    public static TopicType[] QUICK_TYPE_MAP; //快速查找map
    public static int MAX_SIZE; //查找表里面最大值。

    static {
        TopicType[] array = values();
        int max = 1;
        for (TopicType t : array) {
            TYPES.put(t.high, t);
            if (t.high > max) {
                max = t.high;
            }
        }

        // With max = 112 the table has 113 slots, so any high byte from 0 to MAX_SIZE is a valid
        // index.
        QUICK_TYPE_MAP = new TopicType[max + 1];

        // Prefilling every slot with NA lets unlisted bytes such as 0x05 or 0x11 resolve to NA
        // rather than null; the later loop then overwrites the listed slots.
        for (int i = 0; i <= max; i++) {
            QUICK_TYPE_MAP[i] = NA;
        }
        MAX_SIZE = max;

        for (TopicType t : array) {
            QUICK_TYPE_MAP[t.high] = t;
        }
        // Caches values() once, because each call to values() returns a fresh copy of the array.
        VALS = values();
    }

    //缓存values()的结果
    public static final TopicType[] VALS;

    public static TopicType fromOrdinal(int ordinal) {
        // An out-of-range ordinal returns null, not NA.
        if (ordinal < 0 || ordinal >= VALS.length) {
            return null;
        }

        return VALS[ordinal];
    }
}
