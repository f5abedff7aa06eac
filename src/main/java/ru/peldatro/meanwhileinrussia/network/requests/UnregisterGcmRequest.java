/*
 * Sends the unregister call with the current token, then clears the stored registration id and all
 * local user data. It returns true only when the server answers HTTP 204.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import retrofit.client.Response;

import ru.peldatro.meanwhileinrussia.models.user.UserActions;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;

public class UnregisterGcmRequest extends BaseRequest<Boolean> {

    public UnregisterGcmRequest() {
        super(Boolean.class);
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {

        Response response = getService().unregisterGcm(getToken());

        // Reached only if the service call returns without throwing, so a failed call leaves the
        // local session data in place.
        logout();

        // Any status other than 204, even another 2xx, yields false after the local data has
        // already been cleared.
        return response.getStatus() == 204;
    }

    private void logout() throws RuntimeException {
        PreferenceUtil.resetGcmRegId();
        UserProfile.getInstance().clearData();
        UserActions.clearUserData();
    }
}
