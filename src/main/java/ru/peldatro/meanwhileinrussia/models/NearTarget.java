package ru.peldatro.meanwhileinrussia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <p>Near target assigned to the specific geofence.
 * If the user gets to it, then additional target field is also displayed on map.
 * It can have several types but only 2 of them are handled</p>
 */
public class NearTarget {

    /**
     * <p>Describes one of the next:
     * <li>link (http link)</li>
     * <li>call_number (phone number with possibility to call)</li>
     * <li>other types, handled as plain. Plain
     * is simple text that does not need any actions.</li>
     * </p>
     */
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * <p>Phone number, returned only if type is {@link TargetType#DIAL}.</p>
     */
    @Expose
    @SerializedName("number")
    private String phone;

    /**
     * <p>Http link, returned only if type is {@link TargetType#LINK}.</p>
     */
    @Expose
    @SerializedName("link")
    private String link;

    /**
     * <p>Image that shows near target on map.</p>
     */
    @Expose
    @SerializedName("img")
    private String imageUrl;

    /**
     * <p>Description of target that is shown to the user.</p>
     */
    @Expose
    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * <p>Type of the target.</p>
     *
     * @return {@link TargetType}
     */
    public TargetType getType() {
        TargetType type;
        // Switching on a String compares with equals, so matching is case-sensitive. A null type
        // throws NullPointerException here, so "type" must be present in the parsed JSON. Any
        // unlisted value maps to PLAIN.
        switch (this.type) {
            case "call_number":
                type = TargetType.DIAL;
                break;
            case "link":
                type = TargetType.LINK;
                break;
            default:
                type = TargetType.PLAIN;
        }
        return type;
    }

    /**
     * <p>Returns the phone only if type is {@link TargetType#DIAL}, otherwise null.</p>
     *
     * @return phone number
     */
    public String getPhone() {
        // The type is derived again on each call. A number sent alongside a link or plain target
        // is hidden rather than returned.
        return getType() == TargetType.DIAL ? phone : null;
    }

    /**
     * <p>Returns the link only if type is {@link TargetType#LINK}, otherwise null.</p>
     *
     * @return String http link
     */
    public String getLink() {
        // The same rule applies as for the phone: the link is returned only when the type string
        // is exactly "link".
        return getType() == TargetType.LINK ? link : null;
    }

    public enum TargetType {
        PLAIN,
        DIAL,
        LINK

    }
}
