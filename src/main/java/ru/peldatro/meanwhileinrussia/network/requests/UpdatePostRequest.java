/*
 * Sends edited description, address and coordinates for the post with the given id, authorised by
 * the current token. It reports success only when the server answers HTTP 204.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import com.google.android.gms.maps.model.LatLng;

import retrofit.client.Response;

public class UpdatePostRequest extends BaseRequest<Boolean> {

    private String id;
    private String description;
    private String address;
    private LatLng latLng;

    public UpdatePostRequest(String id, String description, String address, LatLng latLng) {
        super(Boolean.class);
        this.id = id;
        this.description = description;
        this.address = address;
        this.latLng = latLng;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {

        // The coordinates are unpacked here, so a null latLng fails with a NullPointerException
        // only when the request runs, not when it is built.
        Response response = getService().updatePost(getToken(), id, description, address, latLng.latitude, latLng.longitude);

        return response.getStatus() == 204;
    }
}
