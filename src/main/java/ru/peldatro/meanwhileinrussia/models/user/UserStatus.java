/*
 * Gson model for a user's special status: the integer flag equals 1 when the status is present,
 * and img gives its image.
 */
package ru.peldatro.meanwhileinrussia.models.user;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserStatus {
    @SerializedName("is_special_status")
    @Expose
    private int hasStatus;

    @SerializedName("img")
    @Expose
    private String imageUrl;

    public UserStatus() {

    }

    /**
     * The image URL is kept only when the flag is 1; otherwise imageUrl stays null, whatever is
     * passed in.
     */
    public UserStatus(int hasStatus, @Nullable String imageUrl) {
        this.hasStatus = hasStatus;

        if (isHasStatus()) {
            this.imageUrl = imageUrl;
        }
    }

    public void setHasStatus(int hasStatus) {
        this.hasStatus = hasStatus;
    }

    public int getHasStatus() {
        return hasStatus;
    }

    public boolean isHasStatus() {
        return this.hasStatus == 1;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
