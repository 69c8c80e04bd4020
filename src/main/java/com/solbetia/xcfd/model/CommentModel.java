/*
 * One comment: text, up-vote count, creation time text and author.
 */
package com.solbetia.xcfd.model;

public class CommentModel {
    public int id;
    public int cached_votes_up;
    public String content;
    public String created_at;

    public UserModel user;
}
