package ru.peldatro.meanwhileinrussia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.adapters.StreamAdapter;
import ru.peldatro.meanwhileinrussia.listeners.RecyclerItemClickListener;
import ru.peldatro.meanwhileinrussia.models.posts.PreviewPost;
import ru.peldatro.meanwhileinrussia.models.posts.Stream;
import ru.peldatro.meanwhileinrussia.network.requests.GetStreamRequest;
import ru.peldatro.meanwhileinrussia.utils.ConnectionUtils;
import ru.peldatro.meanwhileinrussia.utils.DeviceParamsUtils;
import ru.peldatro.meanwhileinrussia.utils.DialogUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

/**
 * Fragment, showing thumbnails of all fresh posts, uploaded to server.
 */
public class StreamFragment extends BaseFragment {
    private static final String TAG = StreamFragment.class.getSimpleName();

    private StreamAdapter mImageAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * One-based page number sent with the next request. It advances only after a non-empty page
     * arrives, so a failed or empty response leaves the same page to be requested next time.
     */
    private int mCurrentPage;
    /**
     * Posts requested per page. It is set once in onCreate and passed to both the adapter and
     * every request.
     */
    private int mPortionSize;
    // Mutex to prevent loading next page if previous page not loaded, yet
    private boolean mIsLoadingMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts true so the first scroll to the bottom may request a page. Afterwards only a
        // non-empty page sets it back to true.
        mIsLoadingMore = true;
        mCurrentPage = 1;

        // Different portion sizes for normal smartphones and tablets
        final DeviceParamsUtils.ScreenSize screenSize = DeviceParamsUtils.getScreenSize();
        if (screenSize == DeviceParamsUtils.ScreenSize.SW_600DP ||
                screenSize == DeviceParamsUtils.ScreenSize.SW_720DP) {
            // Tablet widths (sw600dp and sw720dp) get 32 posts per page; every other screen gets
            // 15.
            mPortionSize = 32;
        } else {
            mPortionSize = 15;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_stream, container, false);
        createUI(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the spinner while paused. A request already running is not cancelled here.
        hideProgressBar();
    }

    /**
     * Load the first page of the stream when the fragment becomes visible to the user
     * and no posts are loaded yet.
     *
     * @param menuVisible True if this fragment's menu is visible to the user, false otherwise.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Loads only when the adapter is empty, so showing the page again does not re-fetch posts
        // already on screen.
        if (menuVisible && mImageAdapter.getItemCount() == 0) {
            loadNextPage(true);
        }
    }

    private void createUI(View view) {
        // Setup refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_stream_refresh_layout);

        // You can change the layout manager after the view is created, the RecyclerView will
        // be responsible for re-measuring and laying out the views.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragment_stream_recycler_view);
        recyclerView.setHasFixedSize(true);
        final int columnCount = getResources().getInteger(R.integer.stream_grid_column_number);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount, 
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mImageAdapter = new StreamAdapter(getActivity(), mPortionSize, columnCount);
        recyclerView.setAdapter(mImageAdapter);

        // Process click events
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
                getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final String postId = mImageAdapter.getItem(position).getId();

                // Start Image View Activity
                final Intent postViewIntent = new Intent();
                postViewIntent.setClass(getActivity(), PostViewFragmentActivity.class);
                // The post id travels under the key "imageId", so the receiving activity must read
                // that key.
                postViewIntent.putExtra("imageId", postId);
                startActivity(postViewIntent);
            }
        }));

        // Load next page when user has scroll to the very bottom of the stream
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int visibleItemCount = recyclerView.getChildCount();
                final int totalItemCount = layoutManager.getItemCount();
                final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // True when the last adapter item is on screen. For example, first visible 10 plus
                // 6 children equals 16 items. The refreshing check also blocks paging while a
                // request keeps the spinner on, which covers the first page, since that load does
                // not clear mIsLoadingMore.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && mIsLoadingMore && !mSwipeRefreshLayout.isRefreshing()) {
                    loadNextPage(false);
                }
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.pink);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    private void refreshData() {
        // Network error check
        if (!ConnectionUtils.isOnline(getActivity())) {
            // The layout turns its spinner on by itself on swipe, so it must be stopped here
            // because no request is sent.
            mSwipeRefreshLayout.setRefreshing(false);
            DialogUtils.showNetworkErrorDialog(getActivity());
        } else {
            // Clearing previous adapter data and set variables to initial values
            mImageAdapter.clearData();
            mCurrentPage = 1;
            mIsLoadingMore = true;

            loadNextPage(true);
        }
    }

    /**
     * The first page leaves mIsLoadingMore untouched. Later pages clear it so further scroll
     * events cannot request the same page again before the response arrives.
     */
    private void loadNextPage(boolean isFirstPage) {
        getStreamPosts();
        if (!isFirstPage) {
            mIsLoadingMore = false;
        }
    }

    /**
     * Show progress bar on pull-to-refresh layout widget.
     */
    private void showProgressBar() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Hide progress bar on pull-to-refresh layout widget.
     */
    private void hideProgressBar() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A null list shows an error and leaves the paging state unchanged. An empty list stops
     * further paging. Otherwise the page counter advances and the posts either fill an empty
     * adapter or are appended.
     */
    private void onGetPostsTaskComplete(List<PreviewPost> posts) {
        // Error check
        if (posts == null) {
            showError();
        } else {
            // Stop loading more pages, if no posts were retrieved on the next page request
            if (posts.size() == 0) {
                mIsLoadingMore = false;
            } else {
                mCurrentPage++;
                // If image adapter is empty, fill it with the data,
                // if not - append the new posts
                if (mImageAdapter.getItemCount() == 0) {
                    mImageAdapter.updateWithData(posts);
                } else {
                    mImageAdapter.addPostPreviewList(posts);
                }

                mIsLoadingMore = true;
            }
        }
    }

    /**
     * Send a get stream request and handle the response.
     */
    private void getStreamPosts() {
        showProgressBar();
        // The page number is read when the request is built, so it is fixed at send time. It is
        // advanced only in the success path.
        getSpiceManager().execute(new GetStreamRequest(mCurrentPage, mPortionSize), new RequestListener<Stream>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideProgressBar();
                // The failed page is asked for again by the next scroll to the bottom.
                mIsLoadingMore = true;
                showError();
            }

            @Override
            public void onRequestSuccess(Stream stream) {
                hideProgressBar();

                if (stream != null) {
                    onGetPostsTaskComplete(stream.getPosts());
                } else {
                    showError();
                }
            }
        });
    }

    private void showError() {
        Utils.showToast(getActivity().getString(R.string.base_loading_error));
    }
}
