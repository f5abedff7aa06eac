/*
 * Gson model for one sticker set, holding an access flag, a numeric id, a name and the set's
 * images. Gson fills the fields from JSON, and the sticker list stays null when the JSON has no
 * images_stickers, so both addSticker and hasStickers check for null before touching it.
 */
package ru.peldatro.meanwhileinrussia.models.stickers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StickersSet {
    @SerializedName("is_access")
    @Expose
    private boolean isAccess;

    @SerializedName("stickers_set_id")
    @Expose
    private int id;

    @SerializedName("images_stickers")
    @Expose
    private List<Sticker> stickers;

    @SerializedName("name")
    @Expose
    private String name;

    public boolean isAccess() {
        return isAccess;
    }

    public void setIsAccess(boolean isAccess) {
        this.isAccess = isAccess;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Adds one sticker. The list is created on first use, so a set parsed without images_stickers
     * can still take stickers.
     */
    public void addSticker(Sticker sticker) {
        if (stickers == null) {
            stickers = new ArrayList<>();
        }

        stickers.add(sticker);
    }

    /**
     * True only when the list exists and holds at least one sticker; a list left null by parsing
     * counts as empty.
     */
    public boolean hasStickers() {
        return stickers != null && !stickers.isEmpty();
    }
}
