/*
 * Saves the user's name, place and about text, and uploads a new avatar as a multipart image when
 * a path is given.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SaveUserInfoRequest extends BaseRequest<Response> {

    private String name;
    private String about;
    private String place;
    private String avatar;

    /**
     * The avatar path comes first in the constructor, before the three text fields.
     */
    public SaveUserInfoRequest(String avatarPath, String name, String about, String place) {
        super(Response.class);
        this.avatar = avatarPath;
        this.name = name;
        this.about = about;
        this.place = place;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        TypedFile photoTypedFile = null;
        if (avatar != null) {
            File avatarFile = new File(avatar);
            photoTypedFile = new TypedFile("image/*", avatarFile);
        }
        Map<String, String> map = new HashMap<String, String>(3);
        map.put("name", name);
        map.put("place", place);
        map.put("about", about);
        // The service result is dropped and null returned in every case, so callers learn of a
        // failure only through an exception.
        getService().saveUserInfo(getToken(), photoTypedFile, map);
        return null;
    }
}
