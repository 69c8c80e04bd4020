/*
 * Holds a list of comments under the capitalized field Comments.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class CommentsModel {
    public List<CommentModel> Comments;
}
