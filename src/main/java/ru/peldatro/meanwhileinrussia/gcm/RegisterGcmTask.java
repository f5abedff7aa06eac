/*
 * Registers the device with GCM off the main thread, saves the registration id, and sends it to
 * the backend. doInBackground makes the blocking register call, saves the id, then starts an
 * asynchronous Retrofit request. That request's callback clears the saved id if the backend does
 * not answer 204. The Boolean delivered to onPostExecute, and passed to any listener set through
 * setListener before execute, reflects only the GCM register call and not the later backend
 * result.
 */
package ru.peldatro.meanwhileinrussia.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.network.MeanwhileSpiceService;
import ru.peldatro.meanwhileinrussia.network.RequestManagerInterface;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class RegisterGcmTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = RegisterGcmTask.class.getSimpleName();

    /**
     * Kept for the whole task so the background thread can obtain the GoogleCloudMessaging
     * instance.
     */
    private Context mContext;
    private GoogleCloudMessaging mGcm;
    private String mRegid;
    private GcmRegistrationListener mListener;

    public RegisterGcmTask(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts as true. Only an IOException from register sets it to false.
        boolean isSuccess = true;

        Utils.logDebug(TAG, "Starting GCM registration...");

        try {
            mGcm = GoogleCloudMessaging.getInstance(mContext);
            // Blocks until GCM returns an id or throws IOException, which is why this runs in
            // doInBackground.
            mRegid = mGcm.register("YOUR_GCM_SENDER_ID");

            // Persist the regID - no need to register again.
            PreferenceUtil.saveGcmRegId(mRegid);

            Utils.logDebug(TAG, "Device registered, registration ID = " + mRegid);

            // send the regId to backend
            sendRegistrationIdToBackend(mRegid);

        } catch (IOException ex) {
            Utils.logError(TAG, "An error occured while registering GCM :" + ex.getMessage());
            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (success) {
            Utils.logDebug(TAG, "Successfully registered in GCM");
        } else {
            Utils.logError(TAG, "Failed to register in GCM");
        }

        if (mListener != null) {
            mListener.onRegistrationCompleted(success);
        }
    }

    /**
     * Sets the GcmRegistrationListener. Listener's onRegistrationCompleted()
     * method will be invoked on registration complete.
     *
     * @param listener Listener to notify
     */
    public void setListener(GcmRegistrationListener listener) {
        mListener = listener;
    }

    private void sendRegistrationIdToBackend(String regId) {

        // A new adapter is built on each call, pointed at the URL returned by
        // MeanwhileSpiceService.serverUrl for the given base.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(MeanwhileSpiceService.serverUrl("https://backend.example/meanwhile2/ver/2.1.3")).build();

        // we need profile to be initialized at this moment
        String authorizationValue = "Meanwhile=" + UserProfile.getInstance().getAccessToken();
        // Retrofit generates the implementation from the interface annotations.
        RequestManagerInterface retrofitInterface = adapter.create(RequestManagerInterface.class);
        // The callback form returns immediately, so doInBackground finishes and reports success
        // before the backend has answered.
        retrofitInterface.registerGcm(authorizationValue, regId, new Callback<Void>() {

            @Override
            public void success(Void aVoid, Response response) {
                // Only 204 counts as delivered. Any other status that Retrofit still reports as
                // success is handled like a failure.
                if (response.getStatus() == 204) {
                    Utils.logDebug(TAG, "GCM regId was sent to backend.");
                } else {
                    registerInGcmError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                registerInGcmError();
            }
        });
    }

    /**
     * Clears the saved id, so a later check of PreferenceUtil finds no registration for this
     * device.
     */
    private void registerInGcmError() {
        Utils.logError(TAG, "Failed to deliver GCM regId to backend");
        Utils.logError(TAG, "Invalidating GCM regId");
        PreferenceUtil.resetGcmRegId();
    }

    /**
     * Called from onPostExecute on the main thread with the result of the GCM register call.
     */
    public interface GcmRegistrationListener {
        public void onRegistrationCompleted(boolean success);
    }
}
