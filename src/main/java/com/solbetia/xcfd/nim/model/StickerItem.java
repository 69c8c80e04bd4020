/*
 * Holds one sticker identified by a category and a file name, and at construction derives the name
 * without its extension and a text label looked up from that stripped name. Both derived values
 * are computed once and stored, so the getters return them without recomputing.
 */
package com.solbetia.xcfd.nim.model;

/**
 * 表情
 */
public class StickerItem {

    private String category;
    private String name;
    private String noExtentsionName;
    private String lable;

    /**
     * Order matters: filterExtentsion reads name, and getLableName reads noExtentsionName through
     * its getter, so the label must be derived after the stripped name is stored.
     */
    StickerItem(String c, String n) {
        this.category = c;
        this.name = n;
        this.noExtentsionName = filterExtentsion();
        this.lable = getLableName();

    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getNoExtentsionName() {
        return this.noExtentsionName;
    }

    public String getLable() {
        return this.lable;
    }

    /**
     * 过滤后缀名
     */
    private String filterExtentsion() {
        String newName = null;
        int lastIdx = this.name.lastIndexOf('.');
        // Strips only when a dot exists and is not the last character, so "tsmr_big_001.png" (dot
        // at index 12) gives "tsmr_big_001", while "abc." or "abc" stay unchanged.
        boolean isFilter = (lastIdx > -1 && lastIdx < this.name.length() - 1);
        if (isFilter) {
            newName = this.name.substring(0, lastIdx);
        } else {
            newName = this.name;
        }
        return newName;
    }

    /**
     * 文字标签，每个表情对应的文字说明
     */
    private String getLableName() {
        String label = "";
        // Matches the stripped name exactly; any name outside tsmr_big_001 to tsmr_big_016 keeps
        // the empty label.
        switch (getNoExtentsionName()) {
            case "tsmr_big_001":
                label = "赚钱了";
                break;
            case "tsmr_big_002":
                label = "专家你来";
                break;
            case "tsmr_big_003":
                label = "叫你追涨";
                break;
            case "tsmr_big_004":
                label = "涨上去";
                break;
            case "tsmr_big_005":
                label = "是底部";
                break;
            case "tsmr_big_006":
                label = "满仓搞";
                break;
            case "tsmr_big_007":
                label = "反弹";
                break;
            case "tsmr_big_008":
                label = "追涨小队";
                break;
            case "tsmr_big_009":
                label = "割肉出逃";
                break;
            case "tsmr_big_010":
                label = "杀跌";
                break;
            case "tsmr_big_011":
                label = "股神保佑";
                break;
            case "tsmr_big_012":
                label = "满仓套牢";
                break;
            case "tsmr_big_013":
                label = "跑赢大盘";
                break;
            case "tsmr_big_014":
                label = "求个牛股";
                break;
            case "tsmr_big_015":
                label = "钱还给我";
                break;
            case "tsmr_big_016":
                label = "高抛低吸";
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Equality uses only category and name, since the stripped name and label are derived from
     * name; a null or non-StickerItem argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof StickerItem)) {
            return false;
        }

        StickerItem other = (StickerItem) o;
        return other.getCategory().equals(this.category) && other.getName().equals(this.name);
    }
}
