/*
 * Holds a short form of a post, namely its id, image URL, description and position, which are set
 * and read through plain setters and getters; the fields carry no Gson annotations.
 */
package ru.peldatro.meanwhileinrussia.models.posts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Best post that arrives with GCM message.
 *
 * Contains important data about the post in short version.
 */
public class GcmBestPost implements Parcelable {

    private String mPostId;
    private String mImgUrl;
    private String mDescription;
    /**
     * Kept as a LatLng object rather than two doubles, and returned as the same instance that was
     * set.
     */
    private LatLng mLatLng;

    public GcmBestPost() {
        //empty
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public void setLatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }

    /**
     * Returns 0 because no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

}
