/*
 * Fetches the map posts inside a visible area. The bounding zone's north-west and south-east
 * corners become the left-top and right-bottom latitude and longitude parameters, which go out in
 * one string map together with the rounded zoom.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import java.util.HashMap;
import java.util.Map;

import ru.peldatro.meanwhileinrussia.map.BoundingZone;
import ru.peldatro.meanwhileinrussia.models.map_posts.MapPosts;

public class ExploreMapRequest extends BaseRequest<MapPosts> {

    private BoundingZone boundingZone;
    private String zoom;

    public ExploreMapRequest(BoundingZone boundingZone, float zoom) {
        super(MapPosts.class);
        this.boundingZone = boundingZone;
        // Math.round on a float rounds half up to an int, so a zoom of 12.5 is sent as "13" and
        // 12.4 as "12".
        this.zoom = String.valueOf(Math.round(zoom));
    }

    @Override
    public MapPosts loadDataFromNetwork() throws Exception {
        String nwLatString = String.valueOf(boundingZone.getNothWestPoint().latitude);
        String nwLonString = String.valueOf(boundingZone.getNothWestPoint().longitude);
        String seLatString = String.valueOf(boundingZone.getSouthEastPoint().latitude);
        String seLonString = String.valueOf(boundingZone.getSouthEastPoint().longitude);

        Map<String, String> map = new HashMap<>(5);
        map.put("left_top_lat", nwLatString);
        map.put("left_top_lng", nwLonString);
        map.put("right_bottom_lat", seLatString);
        map.put("right_bottom_lng", seLonString);
        map.put("zoom", zoom);
        return getService().exploreMap(getToken(), map);
    }
}
