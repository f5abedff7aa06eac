package ru.peldatro.meanwhileinrussia.fragments;

import android.support.v4.app.Fragment;

import com.octo.android.robospice.SpiceManager;

import ru.peldatro.meanwhileinrussia.network.MeanwhileSpiceService;

/**
 * Base of the fragments that load data. Requests run between onStart and onStop.
 */
public class BaseFragment extends Fragment {

    private SpiceManager spiceManager = new SpiceManager(MeanwhileSpiceService.class);

    @Override
    public void onStart() {
        spiceManager.start(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    protected SpiceManager getSpiceManager() {
        return spiceManager;
    }
}
