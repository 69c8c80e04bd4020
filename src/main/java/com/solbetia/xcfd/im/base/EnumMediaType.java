/*
 * A two-level tree of media types: DEFAULT is the root, level-1 entries are categories, and
 * level-2 entries are subtypes under one category. A tag table built at class load resolves
 * subtype tags, and map turns a subtype's category into the message type used to send it.
 */
package com.solbetia.xcfd.im.base;

import android.util.SparseArray;

public enum EnumMediaType {

    DEFAULT(null, "NA", 0, 0x01),

    AUDIO(DEFAULT, "audio", 0x01, 0x02),

    /**
     * Arguments are parent, short name, level and tag; a parent must be declared above its
     * children.
     */
    MP4(AUDIO, "mp4", 0x02, 0x3B),
    MP4A_LATM(AUDIO, "mp4a-latm", 0x02, 0x3C),
    MPA(AUDIO, "mpa", 0x02, 0x3D),
    MPA_ROBUST(AUDIO, "mpa-robust", 0x02, 0x3E),
    MPEG(AUDIO, "mpeg", 0x02, 0x3F),
    MPEG4_GENERIC(AUDIO, "mpeg4-generic", 0x02, 0x40),
    X_AAC(AUDIO, "x-aac", 0x02, 0x7F),

    IMAGE(DEFAULT, "image", 0x01, 0x8F),

    BMP(IMAGE, "bmp", 0x02, 0x90),
    CGM(IMAGE, "cgm", 0x02, 0x91),
    EMF(IMAGE, "emf", 0x02, 0x92),
    GIF(IMAGE, "gif", 0x02, 0x96),
    JPEG(IMAGE, "jpeg", 0x02, 0x9A),
    JPM(IMAGE, "jpm", 0x02, 0x9B),
    PNG(IMAGE, "png", 0x02, 0x9F),
    TIFF(IMAGE, "tiff", 0x02, 0xA4),
    WEBP(IMAGE, "webp", 0x02, 0xC0),

    VIDEO(DEFAULT, "video", 0x01, 0xEB),

    /**
     * Short names repeat across categories, as jpeg here and under IMAGE, so the tag and long name
     * are what tell entries apart.
     */
    V_JPEG(VIDEO, "jpeg", 0x02, 0xFA),
    V_MP4(VIDEO, "mp4", 0x02, 0x100),
    MP4V_ES(VIDEO, "mp4v-es", 0x02, 0x101),
    V_MPEG(VIDEO, "mpeg", 0x02, 0x102),
    V_MPEG4_GENERIC(VIDEO, "mpeg4-generic", 0x02, 0x103),
    MPV(VIDEO, "mpv", 0x02, 0x104),
    QUICKTIME(VIDEO, "quicktime", 0x02, 0x109),
    RAW(VIDEO, "raw", 0x02, 0x10A),
    VC1(VIDEO, "vc1", 0x02, 0x110),
    WEBM(VIDEO, "webm", 0x02, 0x127),
    X_FLV(VIDEO, "x-flv", 0x02, 0x12C),


    APPLICATION(DEFAULT, "application", 0x01, 0x03EA),
    PDF(APPLICATION, "pdf", 0x02, 0x03EB),

    TEXT(DEFAULT, "text", 0x01, 0x4E69),

    CSV(TEXT, "csv", 0x02, 0x4E6E),
    HTML(TEXT, "html", 0x02, 0x4E74),
    PLAIN(TEXT, "plain", 0x02, 0x4E77),
    X_WEB_MARKDOWN(TEXT, "x-web-markdown", 0x02, 0x7593),
    X_VCARD(TEXT, "x-vcard", 0x02, 0x7590),
    X_MATLAB(TEXT, "x-matlab", 0x02, 0x7575),
    X_PYTHON(TEXT, "x-python", 0x02, 0x757E),
    X_SQL(TEXT, "x-sql", 0x02, 0x7587),
    X_YAML(TEXT, "x-yaml", 0x02, 0x9C41);

    private static final SparseArray<EnumMediaType> TM = new SparseArray<>();

    static {
        for (EnumMediaType elem: EnumMediaType.values()) {
            // Only subtypes are indexed, so fromTag(0x02), AUDIO's own tag, returns null.
            if (elem.getLevel() >= 2) {
                TM.put(elem.tag, elem);
            }
        }
    }

    /**
     * Returns null for any tag not registered above.
     */
    public static EnumMediaType fromTag(int tag) {
        return TM.get(tag);
    }

    protected final EnumMediaType parent;
    protected final String name;
    protected final String longName;
    protected final int tag;
    protected final int level;

    EnumMediaType(EnumMediaType parent, String name, int level, int tag) {
        this.parent = parent;
        this.name = name;
        // Built from the parent's short name, not its long name, so only one level prefixes it:
        // MP4 gives audio/mp4 and AUDIO gives NA/audio.
        this.longName = parent != null ? parent.getName() + "/" + name : "NA";
        this.level = level;
        this.tag = tag;
    }

    public static final EnumMediaType[] VALS = EnumMediaType.values();

    /**
     * @return 映射消息类型 {@link MessageType}
     */
    public MessageType map(){
        // The switch reads the parent, so a subtype such as PNG maps through IMAGE to IMG, while a
        // category like AUDIO, whose parent is DEFAULT, falls to TXT.
        switch (getParent()){
            case IMAGE:
                return MessageType.IMG;
            case AUDIO:
                return MessageType.VOICE;
            case VIDEO:
                return MessageType.VIDEO;
            case APPLICATION:
            // PDF and every text subtype such as CSV are sent as files.
            case TEXT:
                return MessageType.FILE;
            default:
                return MessageType.TXT;
        }
    }

    /**
     * True only for subtypes; AUDIO itself is false because its parent is DEFAULT.
     */
    public boolean isAudio(){
        return getParent()==AUDIO;
    }

    public boolean isImage(){
        return getParent()==IMAGE;
    }
    public boolean isVideo(){
        return getParent()==VIDEO;
    }

    public String getLongName() {
        return longName;
    }

    public int getLevel() {
        return level;
    }

    public int getTag() {
        return tag;
    }

    public EnumMediaType getParent() {
        return parent;
    }


    public String getName() {
        return name;
    }

    /**
     * Out-of-range ordinals give null.
     */
    public static EnumMediaType fromOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALS.length ? VALS[ordinal] : null;
    }

}
