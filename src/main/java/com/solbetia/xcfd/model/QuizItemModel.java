/*
 * Records one quiz bet with its points and status, and turns them into a status label and a signed
 * points string.
 */
package com.solbetia.xcfd.model;

public class QuizItemModel {

    public int id;
    public int answer;
    public String answer_name;
    public int point;
    public int status;
    public int pnl_point;
    public String created_at;
    public QuizModel quiz;

    public String getStatusName() {
        // Status 1 on either the bet or its quiz takes precedence over status 2 and 3; a null quiz
        // is skipped.
        if (status == 1 || (quiz != null && quiz.status == 1)) {
            return "撤销";
        } else {
            if (status == 2) {
                return "成功";
            } else if (status == 3) {
                return "猜错";
            } else {
                return "已投注";
            }
        }
    }

    public String getProfitPoint() {
        // Only status 2 shows a gain: point 10 with pnl_point 8 gives "+18". Every other status,
        // including 1, gives "-" followed by point.
        if (status == 2) {
            return "+" + (pnl_point + point);
        } else {
            return "-" + point;
        }
    }
}
