/*
 * Describes a quiz with up to five option texts, each paired with a points count, plus its time
 * window, status, correct answer and the user's own answer.
 */
package com.solbetia.xcfd.model;

import android.text.TextUtils;

public class QuizModel {

    public int id;
    public String title;
    public String option1;
    public String option2;
    public String option3;
    public String option4;
    public String option5;
    public String begin_at;
    public String end_at;
    public int status;
    public int answer;
    public String answer_name;

    public String getAnswerName() {
        // A null or empty answer_name is shown as "- -".
        return TextUtils.isEmpty(answer_name) ? "- -" : answer_name;
    }

    public int my_answer;
    public int option1_points_count;
    public int option2_points_count;
    public int option3_points_count;
    public int option4_points_count;
    public int option5_points_count;
}
