package ru.peldatro.meanwhileinrussia.models.comments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.peldatro.meanwhileinrussia.models.user.User;

/**
 * Answer to the comment: whether the comment is an answer
 * and the user it answers to.
 */
public class CommentAnswer {

    @Expose
    @SerializedName("is_answer")
    private int isAnswered;

    @Expose
    @SerializedName("user")
    private User user;

    public void setIsAnswered(int isAnswered) {
        this.isAnswered = isAnswered;
    }

    /**
     * Only the exact value 1 counts as answered. Values such as 0, 2 or -1 all read as false.
     */
    public boolean getIsAnswered() {
        return isAnswered == 1;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

}
