package ru.peldatro.meanwhileinrussia.fragments;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.TabActivity;

/**
 * The signed-in user's tab screen, and a finger on its lists.
 */
public abstract class TabTest extends AppTest {

    protected TabActivity tabs;

    protected void openTab(int position) {
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tab_activity_tab_layout)).getTabAt(position).select();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Drags the list a little up and then down to its end; true if a page was asked for on the way.
     */
    protected static boolean dragToEnd(RecyclerView list, SwipeRefreshLayout spinner) {
        list.scrollBy(0, -300);
        boolean loads = false;
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 16);
            loads |= spinner.isRefreshing();
        }
        return loads;
    }

    /**
     * Scrolls the list to its top and pulls it down.
     */
    protected static void pullToRefresh(RecyclerView list, SwipeRefreshLayout layout) {
        while (list.canScrollVertically(-1)) {
            list.scrollBy(0, -100);
        }
        float x = layout.getWidth() / 2f;
        touch(layout, MotionEvent.ACTION_DOWN, x, 10);
        for (int y = 30; y < 600; y += 20) {
            touch(layout, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(layout, MotionEvent.ACTION_UP, x, 600);
        // The display ends the spinner's animation, which starts the refresh.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(layout, "mCircleView"), "onAnimationEnd");
    }

    /**
     * Taps the middle of a child of the view group.
     */
    protected static void tap(View group, View child) {
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        touch(group, MotionEvent.ACTION_DOWN, x, y);
        touch(group, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }
}
