package ru.peldatro.meanwhileinrussia.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user of the app. The token is sent only with the user's own sign-in answer. A user built
 * locally may have no status.
 */
public class User implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("avatar")
    private String avatarUrl;

    @Expose
    @SerializedName("about")
    private String about;

    @Expose
    @SerializedName("place")
    private String place;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("status")
    private UserStatus status;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAbout() {
        return about;
    }

    public String getPlace() {
        return place;
    }

    public String getToken() {
        return token;
    }

    public boolean isStatus() {
        return status != null && status.isHasStatus();
    }

    public String getStatusImage() {
        return status != null ? status.getImageUrl() : null;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            User user = new User();
            user.id = in.readString();
            user.name = in.readString();
            user.avatarUrl = in.readString();
            user.token = in.readString();
            user.status = new UserStatus(in.readInt(), in.readString());
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(avatarUrl);
        out.writeString(token);
        out.writeInt(isStatus() ? 1 : 0);
        out.writeString(getStatusImage());
    }
}
