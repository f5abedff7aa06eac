/*
 * Abstracts app bar control: collapse, expand, and report the pixel height left visible for a
 * RecyclerView.
 */
package ru.peldatro.meanwhileinrussia.widgets;

public interface AppBarManager {
    int getVisibleHeightForRecyclerViewInPx();

    void collapseAppBar();

    void expandAppBar();
}
