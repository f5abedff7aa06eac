// Stand-in for Google Play in-app billing: no store runs here, so every purchase is answered unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

public class InAppBilling {

    /** The purchase screen's result extra holding the purchase JSON. */
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** The billing the app uses. */
    public static InAppBilling sInstance = new InAppBilling();

    public interface OnPurchaseFinishedListener {
        /** purchaseJson is null when nothing was paid. */
        void onPurchaseFinished(String purchaseJson);
    }

    private OnPurchaseFinishedListener mListener;

    /** The answer comes to the listener, through the activity's result under requestCode. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        mListener = listener;
        startPurchase(activity, sku, requestCode);
    }

    /** Would open the store's purchase screen; there is none, so the purchase fails at once. */
    protected void startPurchase(Activity activity, String sku, int requestCode) {
        handleActivityResult(Activity.RESULT_CANCELED, null);
    }

    /** Takes the purchase screen's result. */
    public void handleActivityResult(int resultCode, Intent data) {
        OnPurchaseFinishedListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onPurchaseFinished(resultCode == Activity.RESULT_OK ? data.getStringExtra(INAPP_PURCHASE_DATA) : null);
        }
    }
}
