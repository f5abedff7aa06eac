/*
 * Turns a Location into a one-line postal address on a background thread, with a blocking progress
 * dialog shown for the duration. onPreExecute shows the dialog, doInBackground asks the Geocoder
 * for a single match and joins its parts with commas, and onPostExecute hands the text to the
 * callback before dismissing the dialog. A localized "unknown address" string is returned for
 * every failure path, so the callback always receives a non-null string.
 */
package ru.peldatro.meanwhileinrussia.play_services.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.utils.Utils;

/**
 * This AsyncTask is here for loading address via Geocoder.
 */
public class AddressFromLocationLoaderTask extends AsyncTask<Location, Void, String> {


    private static final String TAG = AddressFromLocationLoaderTask.class.getSimpleName();

    private Context mContext;
    private IAdressFromLocationCallback mDelegate;
    private ProgressDialog mProgressDialog;

    /**
     * The context must be able to host a dialog, because the progress dialog is built from it here
     * and shown in onPreExecute.
     */
    public AddressFromLocationLoaderTask(Context context, IAdressFromLocationCallback delegate) {
        mContext = context;
        mDelegate = delegate;
        mProgressDialog = new ProgressDialog(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Show progress dialog to let user know about waiting
        String dialogMessage = mContext.getString(R.string.detecting_address_please_wait_message);
        mProgressDialog.setMessage(dialogMessage);
        // Not cancelable, so the dialog stays until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(Location... params) {

        // Get Geocoder
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

        // Only the first location is used, and calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        Location loc = params[0];
        // Unknown adress for case if something just went wrong
        String errorMessage = mContext.getString(R.string.post_create_activity_unknown_address);

        // Check all parameters, go to receive address only if all param are ok
        if (geocoder == null) {
            Utils.logError(TAG, "Geocoder is NULL!");
        }
        else if (loc == null) {
            Utils.logError(TAG, "Passed location parameter is NULL!");
        }
        else {
            List<Address> addresses;
            try {
                // Asks for at most one result, so only the best match is considered.
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException e) {
                Utils.logError(TAG, "IO Exception in getFromLocation()");
                return errorMessage;
            } catch (IllegalArgumentException e) {
                String errorString = "Illegal arguments "  +
                        Double.toString(loc.getLatitude()) + " , " +
                        Double.toString(loc.getLongitude()) + " passed to address service";
                Utils.logError(TAG, errorString);
                return errorMessage;
            }

            // An empty result is logged and falls through to the final return of the
            // unknown-address text.
            if (addresses == null || addresses.size() <= 0) {
                Utils.logError(TAG, "Geocoder returns null adress list");
            }
            else {
                Address address = addresses.get(0);

                // Each part is added only when present. For example, country "Russia", no
                // locality, thoroughfare "Tverskaya" and number "7" give "Russia, Tverskaya, 7".
                String addressText = (address.getCountryName() != null ? address.getCountryName() : "")
                        + (address.getLocality() != null ? ", " + address.getLocality() : "")
                        + (address.getThoroughfare() != null ? ", " + address.getThoroughfare() : "")
                        + (address.getSubThoroughfare() != null ? ", " + address.getSubThoroughfare() : "");
                // When the country is null, the text begins with a separator. For example, ",
                // Moscow" becomes "Moscow".
                if (addressText.startsWith(", ")) {
                    addressText = addressText.substring(2);
                }

                return addressText;
            }
        }
        // Reached when the location is null or the geocoder returned no address.
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The delegate must be non-null. It is called before the dialog is dismissed.
        mDelegate.onAdressReceived(s);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Interface definition fos callback methods of AddressFromLocationLoaderTask class
     */
    public interface IAdressFromLocationCallback {
        /**
         * When address is detected
         */
        void onAdressReceived(String address);
    }

}
