/*
 * Catalogue of numbered message fields: each entry pairs a wire tag with a value kind, a field
 * name, two flags and the Java type name its value maps to, and caches the tag's decimal text as
 * UTF-8 bytes. forTag resolves a received tag through a table filled at class load, falling back
 * to UNKNOWN. The constant flag is set exactly on the entries whose last argument is a fully
 * qualified enum class name, and yesNo only on DELETED.
 */
package com.solbetia.xcfd.im.base;

import android.util.SparseArray;

import java.nio.charset.Charset;

public enum FieldType {

    /**
     * Tag -1 is never registered, so this entry is reached only as forTag's fallback.
     */
    UNKNOWN(-1, DataType.STRING, "UN", false, false, String.class.getName()),

    MSG(35, DataType.INT, "msg", false, false, int.class.getName()),

    TOPIC(0x65, DataType.LONG, "topic", false, false, long.class.getName()),

    ID(0x66, DataType.LONG, "id", false, false, long.class.getName()),

    /**
     * The only entry with yesNo set, matching its boolean data type.
     */
    DELETED(0x67, DataType.BOOLEAN, "deleted", false, true, boolean.class.getName()),

    DELETEDCODE(0x68, DataType.INT, "deletedCode", false, false, int.class.getName()),

    /**
     * Constant entries carry their value as an int, and the last argument names an enum class
     * rather than a primitive.
     */
    TYPE(0x69, DataType.INT, "type", true, false, "com.solbetia.hermes.common.type.MessageType"),

    PARENTTYPE(0x6A, DataType.INT, "parentType", true, false, "com.solbetia.hermes.common.type.MessageType"),

    SENDER(0x6B, DataType.LONG, "sender", false, false, long.class.getName()),

    NAME(0x6C, DataType.STRING, "name", false, false, String.class.getName()),

    AVATAR(0x6D, DataType.STRING, "avatar", false, false, String.class.getName()),

    SOURCE(0x6E, DataType.INT, "source", true, false, "com.solbetia.hermes.common.Source"),

    CONTEXT(0x6F, DataType.STRING, "context", false, false, String.class.getName()),

    SIZE(0x70, DataType.INT, "size", false, false, int.class.getName()),

    UNIT(0x71, DataType.INT, "unit", false, false, int.class.getName()),

    TIMESTAMP(0x72, DataType.LONG, "timestamp", false, false, long.class.getName()),

    PRODUCT1(0x73, DataType.STRING, "product1", false, false, String.class.getName()),

    PRODUCT2(0x74, DataType.STRING, "product2", false, false, String.class.getName()),

    PRODUCT3(0x75, DataType.STRING, "product3", false, false, String.class.getName()),

    PRODUCT4(0x76, DataType.STRING, "product4", false, false, String.class.getName()),

    ATUSER1(0x77, DataType.LONG, "atUser1", false, false, long.class.getName()),

    ATUSER2(0x78, DataType.LONG, "atUser2", false, false, long.class.getName()),

    ATUSER3(0x79, DataType.LONG, "atUser3", false, false, long.class.getName()),

    UPDATETIME(0x7A, DataType.LONG, "updateTime", false, false, long.class.getName()),

    YEAR(0x7B, DataType.INT, "year", false, false, int.class.getName()),

    MONTH(0x7C, DataType.INT, "month", false, false, int.class.getName()),

    DAY(0x7D, DataType.INT, "day", false, false, int.class.getName()),

    HOUR(0x7E, DataType.INT, "hour", false, false, int.class.getName()),

    WEEK(0x7F, DataType.INT, "week", false, false, int.class.getName()),

    UUID(0x80, DataType.STRING, "uuid", false, false, String.class.getName()),

    SESSIONID(0x81, DataType.STRING, "sessionId", false, false, String.class.getName()),

    LEVEL(0x82, DataType.INT, "level", false, false, int.class.getName()),

    TOPICTYPE(0x83, DataType.INT, "topicType", true, false, "com.solbetia.hermes.common.type.TopicType"),

    CODE(0x84, DataType.INT, "code", false, false, int.class.getName()),

    TIMELINE(0x85, DataType.INT, "timeline", false, false, long.class.getName()),

    LENGTH(0x86, DataType.LONG, "length", false, false, long.class.getName()),

    MEDIATYPE(0x087, DataType.INT, "mediaType", true, false, "com.solbetia.hermes.common.type.EnumMediaType"),

    PARENTMEDIATYPE(0x088, DataType.INT, "parentMediaType", true, false, "com.solbetia.hermes.common.type.EnumMediaType"),

    WIDTH(0x089, DataType.INT, "width", false, false, int.class.getName()),

    HEIGHT(0x08A, DataType.INT, "height", false, false, int.class.getName()),

    /**
     * FROMTOPIC, CLIENTSEQUENCE and ANSWERS each have their own field name, so lookups by field
     * name tell them apart from HEIGHT.
     */
    FROMTOPIC(0x08B, DataType.INT, "fromTopic", false, false, long.class.getName()),

    CLIENTSEQUENCE(0x08C, DataType.INT, "clientSequence", false, false, long.class.getName()),

    ANSWERS(0x08D, DataType.INT, "answers", false, false, long.class.getName()),

    /**
     * tag end-of-list
     */
    EOL(0, DataType.INT, "EOL", false, false, int.class.getName()),

    /**
     * ERROR has tag 1, the lowest tag registered for lookup.
     */
    ERROR(1, DataType.INT, "ERROR", false, false, int.class.getName()),

    /**
     * query tag
     */
    OFFSET(0x3D4, DataType.INT, "offset", false, false, int.class.getName()),

    LIMIT(0x3D5, DataType.INT, "limit", false, false, int.class.getName());

    public static FieldType forTag(final int tag) {
        // Any tag not in the table, including 0 for EOL and -1 for UNKNOWN, yields UNKNOWN rather
        // than null.
        FieldType fieldType = TYPES.get(tag);
        return fieldType == null ? UNKNOWN : fieldType;
    }

    /**
     * Sized to the number of entries; filled once in the static block below.
     */
    private static final SparseArray<FieldType> TYPES = new SparseArray<>(FieldType.values().length);

    static {
        for (FieldType type: FieldType.values()) {
            // Skips tags of 0 and below, leaving EOL and UNKNOWN out, so forTag(0) returns
            // UNKNOWN, not EOL.
            if (type.tag > 0) {
                TYPES.put(type.tag, type);
            }
        }
    }

    private final int tag;
    private final DataType type;
    private final String fieldName;
    /**
     * True for entries whose value is an enum, marked by a class name in enumClz.
     */
    protected final boolean constant;
    protected final boolean yesNo;
    protected final String enumClz;
    /**
     * Decimal digits of the tag, encoded once in the constructor.
     */
    private final byte[] tagBytes;

    /**
     * Returns the cached array itself, same as getTagBytes, so callers share one instance per
     * entry.
     */
    public byte[] tagBytes() {
        return tagBytes;
    }

    public int tag() {
        return tag;
    }

    public DataType type() {
        return type;
    }

    FieldType(int tag, DataType type, String fieldName, boolean constant, boolean yesNo, String enumClz) {
        this.tag = tag;
        this.type = type;
        this.fieldName = fieldName;
        this.constant = constant;
        this.yesNo = yesNo;
        this.enumClz = enumClz;
        // Example: TOPIC's tag 0x65 is 101, giving the three bytes of "101"; UNKNOWN gives the
        // bytes of "-1".
        this.tagBytes = Integer.toString(tag).getBytes(Charset.forName("UTF-8"));
    }

    public int getTag() {
        return tag;
    }

    public DataType getType() {
        return type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public byte[] getTagBytes() {
        return tagBytes;
    }

    public boolean isConstant() {
        return constant;
    }

    public boolean isYesNo() {
        return yesNo;
    }

    /**
     * Either a primitive or String name from Class.getName, such as int or java.lang.String, or a
     * fully qualified enum class name.
     */
    public String getEnumClz() {
        return enumClz;
    }
}
