/*
 * Wraps a single QuizModel under the key quiz.
 */
package com.solbetia.xcfd.model;

public class QuizDetailModel {

    public QuizModel quiz;

}
