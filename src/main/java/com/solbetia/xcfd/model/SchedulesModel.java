/*
 * Wraps a list of schedule entries, each a start Date paired with a feed flag.
 */
package com.solbetia.xcfd.model;

import java.util.Date;
import java.util.List;

/**
 * 提醒列表中的开始时间
 */

public class SchedulesModel {

    public static class SchedulesBean {

        public boolean feed;
        public Date start;
    }

    public List<SchedulesBean> schedules;
}
