package ru.peldatro.meanwhileinrussia.models.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <p>Information about book uber opportunity. If {@code isShow()} is true
 * then information should be displayed.</p>
 */
public class UberInformation {

    @Expose
    @SerializedName("is_show")
    private boolean isShow;

    @Expose
    @SerializedName("text")
    private String text;

    /**
     * DetailedPost uses this flag to decide whether the text is exposed at all.
     */
    public boolean isShow() {
        return isShow;
    }

    public String getText() {
        return text;
    }

}
