/*
 * Builds an alert dialog that shows sticker sets as tabs over a pager, one grid of stickers per
 * set. The constructor stores the sets and the selection listener. onCreateDialog first drops sets
 * that are null or have no stickers, then installs a pager adapter. That adapter inflates a grid
 * for each page and gives a StickersAdapter that set's stickers, its id and the listener. The tabs
 * and pager are linked in both directions: swipes move the tab indicator, and the tab titles come
 * from getPageTitle. The dialog's only button, cancel, dismisses it.
 */
package ru.peldatro.meanwhileinrussia.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.Iterator;
import java.util.List;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.adapters.StickersAdapter;
import ru.peldatro.meanwhileinrussia.models.stickers.StickersSet;

/**
 * Lint is silenced for the non-default constructor, but its arguments live only in fields and not
 * in a Bundle, so an instance the system recreates has null sets and a null listener.
 */
@SuppressLint("ValidFragment")
public class StickersDialog extends DialogFragment
{
    /**
     * This is the caller's own list object, and onCreateDialog removes entries from it in place,
     * so the list must support Iterator.remove.
     */
    private List<StickersSet> mStickersSetsList;

    /**
     * Passed unchanged to every page's StickersAdapter, so a selection in any tab reaches the same
     * listener.
     */
    private StickersAdapter.OnSelectStickerListener mListener;

    /**
     * For the system, which creates the dialog again after a rotation; without sets it shows only
     * its cancel button.
     */
    public StickersDialog()
    {
        super();
    }

    /**
     * Neither argument is checked here; a null list makes onCreateDialog skip the whole pager
     * setup.
     */
    public StickersDialog(List<StickersSet> sets, StickersAdapter.OnSelectStickerListener stickerListener)
    {
        super();
        mListener = stickerListener;
        mStickersSetsList = sets;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The parent is null because the AlertDialog supplies the container through setView below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.stickers_dialog_view, null);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.stickers_dialog_view_tab_layout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.stickers_dialog_view_viewpager);

        // Without sets, the tab strip and pager stay empty and only the cancel button works.
        if (mStickersSetsList != null)
        {
            // Removes every null or sticker-less set through the iterator, so the loop goes on
            // over the changed list.
            for (Iterator<StickersSet> sets = mStickersSetsList.iterator(); sets.hasNext(); )
            {
                StickersSet set = sets.next();
                if (set == null || !set.hasStickers())
                {
                    sets.remove();
                }
            }
            // Moves the tab selection as the user swipes; without it the tabs would not follow the
            // pages.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            viewPager.setAdapter(new PagerAdapter()
            {
                @Override
                public int getCount()
                {
                    // Counts the filtered list, so there is one page per set with stickers. An
                    // empty result gives zero pages.
                    return mStickersSetsList.size();
                }

                @Override
                public boolean isViewFromObject(final View view, final Object object)
                {
                    // Pages are keyed by the root view returned from instantiateItem, so identity
                    // comparison is enough.
                    return view == object;
                }

                @Override
                public CharSequence getPageTitle(final int position)
                {
                    final StickersSet set = mStickersSetsList.get(position);
                    // Filtering has already removed null sets, so this null branch returns a title
                    // for every page that is shown.
                    return set == null ? null : set.getName();
                }

                @Override
                public Object instantiateItem(final ViewGroup container, final int position)
                {
                    // Inflated without attaching, and then added by hand below, because a
                    // PagerAdapter must put the page into the container itself before returning
                    // it.
                    final View gridRootView = LayoutInflater.from(StickersDialog.this.getActivity())
                                                            .inflate(R.layout.fragment_stickers_grid, container, false);

                    GridView gridView = (GridView) gridRootView.findViewById(R.id.fragment_stickers_grid_view);
                    gridView.setAdapter(new StickersAdapter(StickersDialog.this.getActivity(),
                                                            mStickersSetsList.get(position).getStickers(),
                                                            mStickersSetsList.get(position).getId(),
                                                            mListener));

                    container.addView(gridRootView);

                    // The returned root view is the key that isViewFromObject and destroyItem
                    // receive back.
                    return gridRootView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object)
                {
                    // Removes the same root view that instantiateItem added for this position.
                    container.removeView((RelativeLayout) object);
                }
            });

            // Runs after setAdapter, because the tabs are built from the adapter's count and page
            // titles.
            tabLayout.setupWithViewPager(viewPager);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
