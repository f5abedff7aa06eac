/*
 * Builds one tutorial page from a screen type passed in as an argument. newInstance stores the
 * type's ordinal in the argument bundle, and onCreate turns it back into a TutorialScreenType.
 * createUI then picks the image, title and subtitle for that type and applies a bold font to the
 * title and a regular one to the subtitle. onCreate expects the arguments that newInstance sets.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.TutorialScreenType;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

/**
 * Fragment, showing tutorial screen.
 */
public class TutorialFragment extends Fragment {
    private static final String TAG = TutorialFragment.class.getSimpleName();
    
    /**
     * Bundle key under which the screen type's ordinal travels from newInstance to onCreate.
     */
    private static final String TUTORIAL_SCREEN_TYPE_BUNDLE_KEY = "screen_type";
    
    private TutorialScreenType mScreenType;

    /**
     * Factory method, which takes tutorial screen type as a parameter and sets fragment's arguments
     * 
     * @param screenType tutorial screen type
     * @return tutorial fragment instance with arguments
     */
    public static final TutorialFragment newInstance(TutorialScreenType screenType) {
        final Bundle args = new Bundle();
        // The enum is stored as its ordinal int, so this line and onCreate's values() lookup rely
        // on the same constant order.
        args.putInt(TUTORIAL_SCREEN_TYPE_BUNDLE_KEY, screenType.ordinal());
        final TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the fragment came from newInstance; if the key is absent,
        // getInt yields 0, the first constant.
        final int typeOrdinal = getArguments().getInt(TUTORIAL_SCREEN_TYPE_BUNDLE_KEY);
        // Maps the ordinal back by position, so ordinal 2, for example, gives the third constant
        // declared in TutorialScreenType.
        mScreenType = TutorialScreenType.values()[typeOrdinal];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, null);
        createUI(view);

        return view;
    }

    private void createUI(View view) {
        // Here we set image, title and subtitle depends on screen type
        final ImageView tutorialImageView = (ImageView) view.findViewById(R.id.fragment_tutorial_image_view);
        final TextView titleTextView = (TextView) view.findViewById(R.id.fragment_tutorial_title_text_view);
        final TextView subtitleTextView = (TextView) view.findViewById(R.id.fragment_tutorial_subtitle_text_view);

        // These defaults stay in place for LOGIN_SCREEN, which only logs an error, so that case
        // leaves the image and both texts empty.
        int imageId = 0;
        String title = null;
        String subtitle = null;
        switch (mScreenType) {
            case TUTORIAL_SCREEN_1:
                imageId = R.drawable.tutorial_screen_1;
                title = getString(R.string.tutorial_screen_1_title);
                subtitle = getString(R.string.tutorial_screen_1_subtitle);
                break;
            case TUTORIAL_SCREEN_2:
                imageId = R.drawable.tutorial_screen_2;
                title = getString(R.string.tutorial_screen_2_title);
                subtitle = getString(R.string.tutorial_screen_2_subtitle);
                break;
            case TUTORIAL_SCREEN_3:
                imageId = R.drawable.tutorial_screen_3;
                title = getString(R.string.tutorial_screen_3_title);
                subtitle = getString(R.string.tutorial_screen_3_subtitle);
                break;
            case LOGIN_SCREEN:
                Utils.logError(TAG, "Invalid screen type LOGIN_SCREEN");
                break;
        }

        // Applied after the switch, so every screen type goes through the same three setters.
        tutorialImageView.setImageResource(imageId);
        titleTextView.setText(title);
        subtitleTextView.setText(subtitle);

        // Custom fonts
        final Typeface robotoBoldTypeface =
                TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_BOLD);
        final Typeface robotoRegularTypeface =
                TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);
        // The title gets bold Roboto and the subtitle regular Roboto, whatever the screen type.
        titleTextView.setTypeface(robotoBoldTypeface);
        subtitleTextView.setTypeface(robotoRegularTypeface);
    }
}
