/*
 * Loads a page of posts near a location with images in the size that Utils.getImageSize picks, and
 * parses a 200 body with Gson.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import retrofit.client.Response;

import ru.peldatro.meanwhileinrussia.models.near_posts.NearPosts;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class GetNearPostsRequest extends BaseRequest<NearPosts> {

    private int pageNumber;
    private LatLng latLng;

    public GetNearPostsRequest(LatLng latLng, int pageNumber) {
        super(NearPosts.class);
        this.latLng = latLng;
        this.pageNumber = pageNumber;
    }

    @Override
    public NearPosts loadDataFromNetwork() throws Exception {
        String imageSize = Utils.getImageSize();
        // The coordinates go in the map as Double values, not as strings as in the other location
        // requests here.
        Map<String, Double> location = new HashMap<>(2);
        location.put("lat", latLng.latitude);
        location.put("lng", latLng.longitude);

        NearPosts result = null;
        Response response =
                getService().getNearPosts(getToken(), pageNumber,
                        imageSize, location);
        // Only 200 is handled. A 204 reply, any other status, or a read or parse error all return
        // null, so this request never builds an empty NearPosts.
        switch (response.getStatus()) {
            case 200:
                try {
                    String json = IOUtils.toString(response.getBody().in());
                    result = new Gson().fromJson(json, NearPosts.class);
                    break;
                } catch (Exception ignored) {
                    break;
                }
        }
        return result;
    }
}
