/*
 * Wraps a single QuizItemModel under the key quiz_item.
 */
package com.solbetia.xcfd.model;

public class QuizItemDetail {

    public QuizItemModel quiz_item;

}
