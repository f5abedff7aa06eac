package ru.peldatro.meanwhileinrussia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ru.peldatro.meanwhileinrussia.fragments.LoginFragment;
import ru.peldatro.meanwhileinrussia.fragments.TutorialFragment;
import ru.peldatro.meanwhileinrussia.models.TutorialScreenType;

/**
 * The tutorial screens in their order, then the login page.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

    public TutorialPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        TutorialScreenType screenType = TutorialScreenType.values()[position];
        if (screenType == TutorialScreenType.LOGIN_SCREEN) {
            return new LoginFragment();
        }
        return TutorialFragment.newInstance(screenType);
    }

    @Override
    public int getCount() {
        return TutorialScreenType.values().length;
    }
}
