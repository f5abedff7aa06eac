/*
 * Shows a paged list of posts near the device, fetched from the server for the current
 * coordinates. A Google API client connected in onStart and disconnected in onStop drives loading:
 * onConnected loads the first page from the last known location when the list is empty, or, after
 * a return from the location settings screen, starts location updates whose first fix reloads the
 * list. mCurrentPage, mIsLoadingMore and isCurrentlyLoading are shared by the scroll listener,
 * swipe refresh and the request callback. loadNearPosts sends a request only while mIsLoadingMore
 * is set and clears it, and a response with a non-null list sets it again and moves to the next
 * page.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.activities.TabActivity;
import ru.peldatro.meanwhileinrussia.adapters.NearPostsAdapter;
import ru.peldatro.meanwhileinrussia.listeners.NearPostListener;
import ru.peldatro.meanwhileinrussia.models.NearTarget;
import ru.peldatro.meanwhileinrussia.models.near_posts.InviteFriends;
import ru.peldatro.meanwhileinrussia.models.near_posts.NearPost;
import ru.peldatro.meanwhileinrussia.models.near_posts.NearPosts;
import ru.peldatro.meanwhileinrussia.network.requests.GetNearPostsRequest;
import ru.peldatro.meanwhileinrussia.network.requests.SaveUserLocation;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;
import ru.peldatro.meanwhileinrussia.utils.ConnectionUtils;
import ru.peldatro.meanwhileinrussia.utils.DialogUtils;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

/**
 * Acts as the Google API client's callbacks, as the location listener and as the adapter's
 * NearPostListener for card, target and like events.
 */
public class NearPostsFragment extends BasePostLikeFragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, NearPostListener {

    public static String NEAR_POSTS_LOCATION_KEY = "near_posts_location_key";

    private static final String TAG = NearPostsFragment.class.getSimpleName();
    /**
     * Request code that onActivityResult uses to recognise a return from the location settings
     * screen.
     */
    public static final int REQUEST_OPEN_LOCATION_SETTINGS = 345;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mNearPostsSwipeLayout;
    private View mNoDataView;
    private GoogleApiClient mGoogleApiClient;
    private LatLng mLatLng;
    private NearPostsAdapter mNearPostsAdapter;
    /**
     * Permit for loadNearPosts; cleared when a request is sent, and set again by a non-null list
     * in a response or by refreshData, so it stays false after a failed request until a refresh.
     */
    private boolean mIsLoadingMore;
    /**
     * Page sent with the next request; when it is 1 the response replaces the list, otherwise it
     * is appended.
     */
    private int mCurrentPage;
    /**
     * True while a request is in flight; only the scroll listener checks it.
     */
    private boolean isCurrentlyLoading;
    /**
     * Set on return from location settings so that the next onConnected waits for a fresh fix
     * instead of doing a one-time load.
     */
    private boolean isLocationRestored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built once here and connected later in onStart.
        buildGoogleApiClient();
        mIsLoadingMore = true;
        isCurrentlyLoading = false;
        mCurrentPage = 1;
        // Being offline only shows a dialog here; loading is still attempted once the client
        // connects.
        if (!ConnectionUtils.isOnline(getActivity())) {
            DialogUtils.showNetworkErrorDialog(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_near_posts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createUI creates the adapter, which onStart and onConnected read, so it must run before
        // onStart, as the fragment lifecycle ensures.
        createUI(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page 1 makes the next response replace the adapter contents instead of appending to
        // them. It is set only while the list is empty, the case in which onConnected reloads it;
        // loaded pages page on from where they stopped.
        if (mNearPostsAdapter.getItemCount() == 1) {
            mCurrentPage = 1;
        }
        // Connecting is asynchronous; the work happens in onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        // Asks for high-accuracy fixes every 10 s, at most every 5 s; onLocationChanged removes
        // the request after the first fix, so in practice only one fix is used.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, locationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (isLocationRestored) {
            // The fresh fix arrives in onLocationChanged, which reloads from page 1 and centres
            // the adapter.
            startLocationUpdates();
            isLocationRestored = false;
        } else {
            // See if we have location list - if the list is empty, initiate download.
            if (mNearPostsAdapter.getItemCount() == 1) {
                // Null makes getLastLocation read the client's last known location, or the default
                // coordinates if there is none.
                getLastLocation(null);
                loadNearPosts();
                // Runs after the request is sent, so the adapter gets the same coordinates that
                // were sent.
                centerMapOnLastCoordinates();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The Google Play services connection failed; nothing is done here.
    }

    @Override
    public void onConnectionSuspended(int i) {
        // onConnected() will be called again automatically when the service reconnects
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removed first so that a single fix triggers a single reload rather than one reload every
        // interval.
        stopLocationUpdates();
        getLastLocation(location);
        // False because the location has just been taken from this fix; refreshData still resets
        // to page 1.
        refreshData(false);
        centerMapOnLastCoordinates();
    }

    private void createUI(View view) {
        mNearPostsSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_near_posts_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_near_posts_recycler_view);
        mNearPostsSwipeLayout.setColorSchemeResources(R.color.pink);
        mNearPostsSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh rereads the last known location before reloading.
                refreshData(true);
            }
        });
        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        mNearPostsAdapter = new NearPostsAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mNearPostsAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Fires on a scroll down once two items or fewer remain below the last visible
                // one. Example: 20 items, first visible 10, 8 visible gives 18 == 20 - 2. A fling
                // that skips past this position loads too.
                if (dy > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 2
                        && !isCurrentlyLoading) {
                    loadNearPosts();
                }
            }
        });

        mNoDataView = view.findViewById(R.id.fragment_near_posts_no_data_view);
        TextView textView = (TextView)mNoDataView.findViewById(R.id.no_data_text_view);
        textView.setText(R.string.no_data_near_posts_message);
        Typeface robotoRegular = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);
        textView.setTypeface(robotoRegular);
    }

    private void centerMapOnLastCoordinates() {
        // Skipped until a location has been determined.
        if (mNearPostsAdapter != null && mLatLng != null) {
            mNearPostsAdapter.updateLocation(mLatLng);
        }
    }

    /**
     * Sends at most one request per permit; the permit is restored by a successful list or by
     * refreshData.
     */
    private void loadNearPosts() {
        if (mIsLoadingMore) {
            getNearPosts(mLatLng);
            mIsLoadingMore = false;
        }
    }

    /**
     * Uses loc when it is given and otherwise the client's last known location. Afterwards mLatLng
     * is never null and the app-wide current LatLng is set. A real fix is also sent to the server;
     * the default coordinates are not.
     */
    private void getLastLocation(Location loc) {
        Location location;
        if (loc == null) {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } else {
            location = loc;
        }
        if (location != null) {
            mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            saveLastLocation(mLatLng);
        } else {
            // fall back to default coordinates
            mLatLng = new LatLng(55.752, 37.617);
            Utils.logError(TAG, "Failed to determinate location");
            locationError();
        }
        MeanwhileInRussia.getInstance().setCurrentLatLng(mLatLng);
    }

    private void locationError() {
        // The Snackbar is shown only when the host is a TabActivity. It is anchored on the
        // floating button view, or on the list's root view when that is null.
        if (getActivity() != null && getActivity() instanceof TabActivity) {
            View floatingAbView = ((TabActivity)getActivity()).getFloatingActionButtonView();
            if (floatingAbView == null) {
                floatingAbView = mRecyclerView.getRootView();
            }
            Snackbar.make(floatingAbView, R.string.location_error_text, Snackbar.LENGTH_LONG)
                    .setAction(R.string.location_error_button_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Started from the fragment so that this fragment's onActivityResult
                            // receives REQUEST_OPEN_LOCATION_SETTINGS.
                            startActivityForResult(viewIntent, REQUEST_OPEN_LOCATION_SETTINGS);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_LOCATION_SETTINGS) {
            // Any return from settings counts, whatever the resultCode; the flag makes the next
            // onConnected start location updates.
            isLocationRestored = true;
            showProgress();
            // When already connected, reconnecting makes onConnected fire again; otherwise a plain
            // connect does it.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.reconnect();
            } else {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onPostLiked(String postId, RequestListener<Boolean> listener) {
        // Like and dislike events are passed to the base class helpers, together with the
        // adapter's listener.
        setPostLiked(postId, listener);
    }

    @Override
    public void onPostDisliked(String postId, RequestListener<Void> listener) {
        setPostDisliked(postId, listener);
    }

    @Override
    public void onCardClick(String postId) {
        Intent postViewIntent = new Intent();
        postViewIntent.setClass(getActivity(), PostViewFragmentActivity.class);
        // The post id travels under the "imageId" extra.
        postViewIntent.putExtra("imageId", postId);
        startActivity(postViewIntent);
    }

    @Override
    public void onTargetCardClick(NearTarget target) {
        // DIAL opens the dialer with the number filled in, without placing a call, and LINK opens
        // the URI for viewing; null or empty values and other target types do nothing.
        if (target.getType() == NearTarget.TargetType.DIAL) {
            String phone = target.getPhone();
            if (phone != null && !phone.isEmpty()) {
                Uri number = Uri.parse("tel:" + phone);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        } else if (target.getType() == NearTarget.TargetType.LINK) {
            String link = target.getLink();
            if (link != null && !link.isEmpty()) {
                Uri linkUri = Uri.parse(link);
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, linkUri);
                startActivity(linkIntent);
            }
        }
    }

    private void showProgress() {
        // Avoids setting refreshing again while a swipe is already showing it.
        if (mNearPostsSwipeLayout != null && !mNearPostsSwipeLayout.isRefreshing()) {
            mNearPostsSwipeLayout.setRefreshing(true);
        }
    }

    public void hideProgress() {
        if (mRecyclerView != null) {
            mNearPostsSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Offline, this only stops the spinner (needed after a swipe) and shows the dialog, leaving
     * paging state alone. Online, it resets to page 1 and grants the permit, so the next response
     * replaces the list.
     */
    private void refreshData(boolean withGetLastLocation) {
        if (!ConnectionUtils.isOnline(getActivity())) {
            mNearPostsSwipeLayout.setRefreshing(false);
            DialogUtils.showNetworkErrorDialog(getActivity());
        } else {
            mCurrentPage = 1;
            mIsLoadingMore = true;
            if (withGetLastLocation) {
                getLastLocation(null);
                centerMapOnLastCoordinates();
            }
            loadNearPosts();
        }
    }

    private void onLoadNearPostsTaskComplete(NearPosts nearPosts) {
        // With a null response the permit stays false, so no more pages load until a refresh; the
        // no-data view is shown.
        if (nearPosts == null) {
            mIsLoadingMore = false;
            mNoDataView.setVisibility(View.VISIBLE);
            mNearPostsAdapter.notifyDataSetChanged();
        } else {
            List<NearPost> nearPostList = nearPosts.getNearPostList();
            NearTarget nearTarget = nearPosts.getNearTarget();
            // A day with no invited friends is recorded; on the second such weekday the invite
            // prompt shows once and the record starts over.
            InviteFriends inviteFriends = nearPosts.getInviteFriends();
            // The friends check runs for every non-null response, including later pages.
            if (inviteFriends.isUserHasNoFriends()) {
                PreferenceUtil.setInvitedFriendsCountIsZero();
                if (PreferenceUtil.isNeededToShowInviteFriendsDialog()) {
                    DialogUtils.showDialogInviteFriends(getActivity(), inviteFriends.getFriendsCount(),
                            inviteFriends.getImageStatusUrl());
                    PreferenceUtil.setDialogInviteFriendsAlreadyShown();
                }
            }
            // A null list leaves the page and the permit unchanged, so the permit stays false.
            if (nearPostList == null) {
                Utils.logError(TAG, "onLoadNearPostsTaskComplete received NULL list");
            } else {
                mNoDataView.setVisibility(View.GONE);
                // Example: the first response on page 1 replaces the list and makes mCurrentPage
                // 2; the next scroll load asks for page 2 and appends it.
                if (mCurrentPage == 1) {
                    mNearPostsAdapter.updateNearPostList(nearPostList, nearTarget);
                } else {
                    mNearPostsAdapter.addNearPostsToList(nearPostList);
                }
                mCurrentPage++;
                mIsLoadingMore = true;
            }
        }
    }

    /**
     * Both callbacks hide the spinner and clear isCurrentlyLoading; on success it is cleared only
     * after the response is applied.
     */
    private void getNearPosts(LatLng latLng) {
        showProgress();
        isCurrentlyLoading = true;
        getSpiceManager().execute(new GetNearPostsRequest(latLng, mCurrentPage), new RequestListener<NearPosts>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideProgress();
                isCurrentlyLoading = false;
            }

            @Override
            public void onRequestSuccess(NearPosts nearPosts) {
                hideProgress();
                onLoadNearPostsTaskComplete(nearPosts);
                isCurrentlyLoading = false;
            }
        });
    }

    private void saveLastLocation(LatLng latLng) {
        // Fire-and-forget: no listener is given, so the outcome is not checked.
        getSpiceManager().execute(new SaveUserLocation(latLng), null);
    }
}
