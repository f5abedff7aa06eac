/*
 * Full post model read by Gson, extending NearPost with address, author, like and comment flags,
 * and three nested objects for subscription, paid push and Uber data that its getters forward to.
 * It is also Parcelable, but the parcel carries only id, image URL, description, address and
 * coordinates. A copy rebuilt from a parcel therefore has every other field at its default.
 */
package ru.peldatro.meanwhileinrussia.models.posts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.peldatro.meanwhileinrussia.models.near_posts.NearPost;
import ru.peldatro.meanwhileinrussia.models.user.User;

/**
 * Instance of full information about particular post.
 */
public class DetailedPost extends NearPost implements Parcelable {

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("user")
    private User user;

    /**
     * Read from "is_liked", a different key from NearPost's "is_like", so isLiked and isPostLiked
     * report separate values.
     */
    @Expose
    @SerializedName("is_liked")
    private int isLiked;

    @Expose
    @SerializedName("likes_post_count")
    private int likesCount;

    @Expose
    @SerializedName("is_comment_enabled")
    private int isCommentEnabled;

    @Expose
    @SerializedName("subscribe")
    private PostSubscribe subscribe;

    @Expose
    @SerializedName("pay_push")
    private PaidPush paidPush;

    @Expose
    @SerializedName("uber")
    private UberInformation uberInformation;

    public DetailedPost() {
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public User getUser() {
        return user;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isLiked() {
        return isLiked == 1;
    }

    /**
     * Writes the inherited coordinate fields, so later getLatLng calls, here and in NearPost,
     * return the new position.
     */
    public void setLatLng(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public boolean isCommentEnabled() {
        return isCommentEnabled == 1;
    }

    /**
     * Forwards to subscribe, so the response must have contained "subscribe"; if it did not, the
     * field is null and this method and the other subscribe methods throw NullPointerException.
     */
    public boolean isCommentExists() {
        return subscribe.isCommentExists();
    }

    /**
     * Converts the boolean to the 1/0 form that PostSubscribe stores.
     */
    public void setUserSubscribed(boolean subscribed) {
        subscribe.setIsUserSubscribed(subscribed ? 1 : 0);
    }

    public boolean isUserSubscribed() {
        return subscribe.isUserSubscribed();
    }

    /**
     * Forwards to paidPush, as do the payment getters below; PaidPush maps user status id "4" to
     * BUSINESS_USER and any other id to SIMPLE_USER.
     */
    public boolean isUserCanPay() {
        return paidPush.isUserCanPay();
    }

    public int getUserCountCanGetPush() {
        return paidPush.getUserCountCanGetPush();
    }

    public PaidPush.UserPaymentType getUserPaymentType() {
        return paidPush.getUserPaymentType();
    }

    public String getGoodsSku() {
        return paidPush.getGoodsSku();
    }

    public int getPushesAmount() {
        return paidPush.getPushesAmount();
    }

    public boolean isUberEnabled() {
        return uberInformation.isShow();
    }

    /**
     * Returns null rather than the text when Uber is not shown.
     */
    public String getUberText() {
        return isUberEnabled() ? uberInformation.getText() : null;
    }

    /**
     * Android's required factory: createFromParcel rebuilds the post through the private Parcel
     * constructor, and newArray allocates the typed array.
     */
    public static final Parcelable.Creator<DetailedPost> CREATOR
            = new Parcelable.Creator<DetailedPost>() {
        @Override
        public DetailedPost createFromParcel(Parcel in) {
            return new DetailedPost(in);
        }

        @Override
        public DetailedPost[] newArray(int size) {
            return new DetailedPost[size];
        }
    };

    private DetailedPost(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match readFromParcel exactly, because Parcel values are read back by
     * position: id, image URL, description, address, latitude, longitude.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(imageUrl);
        out.writeString(description);
        out.writeString(address);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    private void readFromParcel(Parcel in) {
        id = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Nested model for the "subscribe" object, storing both flags as ints where 1 means true.
     */
    public class PostSubscribe {

        @Expose
        @SerializedName("is_exist_comment")
        private int isCommentExists;

        @Expose
        @SerializedName("is_user_subscribe")
        private int isUserSubscribed;

        public PostSubscribe() {
        }

        public boolean isCommentExists() {
            return isCommentExists == 1;
        }

        /**
         * Returns this so calls can be chained.
         */
        public PostSubscribe setIsUserSubscribed(int isUserSubscribed) {
            this.isUserSubscribed = isUserSubscribed;
            return this;
        }

        public boolean isUserSubscribed() {
            return isUserSubscribed == 1;
        }

    }

}
