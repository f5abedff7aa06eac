/*
 * Asks the service for the nearest target to a point, passing latitude and longitude as decimal
 * strings in a two-entry map.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import ru.peldatro.meanwhileinrussia.models.NearTarget;

public class GetNearTargetRequest extends BaseRequest<NearTarget> {

    /**
     * The point to search around; loadDataFromNetwork reads its fields directly, so it has to be
     * non-null by then.
     */
    private LatLng latLng;

    public GetNearTargetRequest(LatLng latLng) {
        super(NearTarget.class);
        this.latLng = latLng;
    }

    @Override
    public NearTarget loadDataFromNetwork() throws Exception {
        String lat = String.valueOf(latLng.latitude);
        String lng = String.valueOf(latLng.longitude);

        Map<String, String> map = new HashMap<>(2);
        map.put("lat", lat);
        map.put("lng", lng);
        // The result is returned as the service gives it.
        return getService().getNearTarget(getToken(), map);
    }
}
