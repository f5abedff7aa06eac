/*
 * Gson model for the sticker catalogue response: the "stickers" JSON array becomes a list of
 * sticker sets, read and replaced through accessors.
 */
package ru.peldatro.meanwhileinrussia.models.stickers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Stickers {
    @SerializedName("stickers")
    @Expose
    private List<StickersSet> stickersSets;

    public List<StickersSet> getStickersSets() {
        return stickersSets;
    }

    public void setStickersSets(List<StickersSet> stickersSets) {
        this.stickersSets = stickersSets;
    }
}
