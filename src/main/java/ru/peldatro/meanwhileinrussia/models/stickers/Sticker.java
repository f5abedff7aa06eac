package ru.peldatro.meanwhileinrussia.models.stickers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sticker {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("img")
    @Expose
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
