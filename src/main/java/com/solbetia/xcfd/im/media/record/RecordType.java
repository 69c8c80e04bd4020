package com.solbetia.xcfd.im.media.record;

/**
 * Recording file types; each knows the suffix of the files it writes.
 */
public enum RecordType {
    AAC(".aac");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
