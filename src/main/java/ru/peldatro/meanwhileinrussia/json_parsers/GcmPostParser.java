package ru.peldatro.meanwhileinrussia.json_parsers;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import ru.peldatro.meanwhileinrussia.models.posts.GcmBestPost;

/**
 * Reads the best post of a GCM message, which has the keys of a post: id, img, description, lat
 * and lng.
 */
public class GcmPostParser {

    public GcmBestPost parse(JSONObject json) throws JSONException {
        GcmBestPost post = new GcmBestPost();
        post.setPostId(json.getString("id"));
        post.setImgUrl(json.getString("img"));
        post.setDescription(json.optString("description"));
        post.setLatLng(new LatLng(json.getDouble("lat"), json.getDouble("lng")));
        return post;
    }
}
