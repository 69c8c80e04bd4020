/*
 * Wraps a single comment under the capitalized field Comment.
 */
package com.solbetia.xcfd.model;

public class CommentDetail {

    public CommentModel Comment;

}
