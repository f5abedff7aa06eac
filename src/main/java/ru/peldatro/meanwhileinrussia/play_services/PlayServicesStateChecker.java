package ru.peldatro.meanwhileinrussia.play_services;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ru.peldatro.meanwhileinrussia.R;

/**
 * This class is responsible for getting state of Google Play Services.
 */
public class PlayServicesStateChecker {


    private Context mContext;

    /**
     * The context provides the availability check, the log tag and the log message string.
     */
    public PlayServicesStateChecker(Context context) {
        mContext = context;
    }

    /**
     * Google Play Services state holder
     * Contains the state of Google Play Services and the receiving error code
     */
    public static class PlayServicesState {

        private boolean isAvailable;
        private int resultCode;

        public boolean isAvailable() {
            return isAvailable;
        }

        public void setAvailable(boolean available) {
            isAvailable = available;
        }

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * Get Play Services state
     * @return PlayServicesState instance
     */
    public PlayServicesState getPlayServicesState() {

        // Starts unavailable with code 0 and is fully set below on every path.
        PlayServicesState state = new PlayServicesState();

        // Check state of Google Play Services
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        // If there is an error
        if (resultCode != ConnectionResult.SUCCESS) {
            // No logging here; callers read the result code to see why services are unavailable.
            state.setAvailable(false);
        }
        else {
            // The log tag is the simple class name of the context, such as the calling activity.
            Log.d(mContext.getClass().getSimpleName(), mContext.getString(R.string.play_services_available));
            state.setAvailable(true);
        }

        // The code is stored in both branches, so on success it equals ConnectionResult.SUCCESS.
        state.setResultCode(resultCode);

        return state;
    }


}
