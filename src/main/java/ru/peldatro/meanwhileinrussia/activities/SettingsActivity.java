package ru.peldatro.meanwhileinrussia.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.network.requests.UnregisterGcmRequest;
import ru.peldatro.meanwhileinrussia.utils.Utils;

/**
 * Notification settings, kept in the default shared preferences that UserSettingsManager reads,
 * and logout. TabActivity takes RESULT_OK as a logout, so only a logout sets it.
 */
public class SettingsActivity extends BaseMeanwhileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_settings_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.activity_settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The server drops this device's GCM id and the request clears the stored user; a failed call
     * clears nothing and the user stays signed in.
     */
    private void logout() {
        getSpiceManager().execute(new UnregisterGcmRequest(), new RequestListener<Boolean>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Utils.showToast(R.string.settings_logout_error);
            }

            @Override
            public void onRequestSuccess(Boolean unregistered) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            findPreference(getString(R.string.settings_logout_key)).setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            ((SettingsActivity) getActivity()).logout();
                            return true;
                        }
                    });
        }
    }
}
