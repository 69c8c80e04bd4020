/*
 * Response carrying at most one quiz. The quiz has a title, five option strings each paired with
 * an int count, and begin and end strings.
 */
package com.solbetia.xcfd.model;

import android.support.annotation.Nullable;

public class ApiQuizzes {

    @Nullable
    public QuizBean quiz;

    public static class QuizBean {

        public int id;
        public String title;
        public String option1;
        public int option1_points_count;
        public String option2;
        public int option2_points_count;
        public String option3;
        public int option3_points_count;
        public String option4;
        public int option4_points_count;
        public String option5;
        public int option5_points_count;
        public String begin_at;
        public String end_at;

        /**
         * Prints every field in declaration order, wraps strings in single quotes and leaves ints
         * bare, and a null string shows as 'null'. For example, id 3 with title Q gives
         * QuizBean{id=3, title='Q', ...}.
         */
        @Override
        public String toString() {
            return "QuizBean{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", option1='" + option1 + '\'' +
                    ", option1_points_count=" + option1_points_count +
                    ", option2='" + option2 + '\'' +
                    ", option2_points_count=" + option2_points_count +
                    ", option3='" + option3 + '\'' +
                    ", option3_points_count=" + option3_points_count +
                    ", option4='" + option4 + '\'' +
                    ", option4_points_count=" + option4_points_count +
                    ", option5='" + option5 + '\'' +
                    ", option5_points_count=" + option5_points_count +
                    ", begin_at='" + begin_at + '\'' +
                    ", end_at='" + end_at + '\'' +
                    '}';
        }
    }
}
