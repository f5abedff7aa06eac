/*
 * Sends the user's current coordinates to the server as two numbers. The reply is discarded, and
 * loadDataFromNetwork returns null rather than the Response.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import com.google.android.gms.maps.model.LatLng;

import retrofit.client.Response;

public class SaveUserLocation extends BaseRequest<Response> {

    private LatLng latLng;

    public SaveUserLocation(LatLng latLng) {
        super(Response.class);
        this.latLng = latLng;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        getService().saveUserLocation(getToken(), latLng.latitude, latLng.longitude);
        return null;
    }
}
