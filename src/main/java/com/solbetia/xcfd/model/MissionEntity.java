/*
 * Groups one category's missions under a title that is derived once, at construction.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class MissionEntity {
    public int category;
    public String title;
    public List<MissionModel.Missions> missions;
    public MissionEntity(int category,List<MissionModel.Missions> missions){
        this.category=category;
        this.missions=missions;
        this.title=getTitle(category);
    }

    private String getTitle(int i){
        // Categories 0, 1 and 2 map to the daily, growth and friend titles; any other category
        // gets no title text.
        switch (i) {
            case 0:
                return "每日任务";
            case 1:
                return "成长任务";
            case 2:
                return "好友任务";
        }
        return "";
    }
}
