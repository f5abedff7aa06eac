/*
 * Gson model of one comment on a post. Fields are read from the JSON keys on each field and can
 * also be filled in by hand through the setters. The image-attachment flag follows the image URL
 * when that is set through setAttachedImageUrl. Reply data lives in a nested CommentAnswer, which
 * the answer helpers replace and read, reporting "not an answer" whenever it is absent or its flag
 * is not 1.
 */
package ru.peldatro.meanwhileinrussia.models.comments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.peldatro.meanwhileinrussia.models.user.User;

/**
 * <p>Instance of comment at particular post.</p>
 */
public class Comment {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("comment")
    private String commentText;

    @Expose
    @SerializedName("user")
    private User user;

    @Expose
    @SerializedName("date")
    private String date;

    /**
     * True when the JSON marks this comment as a sticker rather than plain text.
     */
    @Expose
    @SerializedName("is_sticker")
    private boolean isSticker;

    @Expose
    @SerializedName("is_img")
    private boolean isImageAttachment;

    @Expose
    @SerializedName("img")
    private String attachedImageUrl;

    @Expose
    @SerializedName("count_new")
    private int newCommentsCount;

    @Expose
    @SerializedName("answer")
    private CommentAnswer answer;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setIsSticker(boolean isSticker) {
        this.isSticker = isSticker;
    }

    public boolean isSticker() {
        return isSticker;
    }

    /**
     * Keeps the flag in step with the URL: a non-null URL marks the comment as an image attachment
     * and null clears it; calling setIsImageAttachment afterwards overrides this.
     */
    public void setAttachedImageUrl(String attachedImageUrl) {
        this.attachedImageUrl = attachedImageUrl;
        this.isImageAttachment = attachedImageUrl != null;
    }

    public String getAttachedImageUrl() {
        return attachedImageUrl;
    }

    public boolean isImageAttachment() {
        return isImageAttachment;
    }

    public void setIsImageAttachment(boolean isImageAttachment) {
        this.isImageAttachment = isImageAttachment;
    }

    public void setNewCommentsCount(int newCommentsCount) {
        this.newCommentsCount = newCommentsCount;
    }

    public int getNewCommentsCount() {
        return newCommentsCount;
    }

    /**
     * Replaces any existing answer with a new one flagged as answered (1), whose user carries only
     * the given name; this overload does not set the user id.
     */
    public void setAnswer(String name) {
        answer = new CommentAnswer();
        answer.setIsAnswered(1);
        User user = new User();
        user.setName(name);
        answer.setUser(user);
    }

    /**
     * Same as the one-argument form, but also stores the answered user's id so getAnsweredUserId
     * can return it.
     */
    public void setAnswer(String name, String id) {
        answer = new CommentAnswer();
        answer.setIsAnswered(1);
        User user = new User();
        user.setName(name);
        user.setId(id);
        answer.setUser(user);
    }

    /**
     * False both when no answer object exists and when its is_answer value is anything other than
     * 1.
     */
    public boolean isAnswer() {
        return answer != null ? answer.getIsAnswered() : false;
    }

    /**
     * When this is not an answer, falls back to an empty string, while getAnsweredUserId falls
     * back to null.
     */
    public String getAnsweredName() {
        return isAnswer() ? answer.getUser().getName() : "";
    }

    public String getAnsweredUserId() {
        return isAnswer() ? answer.getUser().getId() : null;
    }

}
