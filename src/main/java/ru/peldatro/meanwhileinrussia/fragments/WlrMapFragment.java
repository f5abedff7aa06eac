package ru.peldatro.meanwhileinrussia.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.map.BoundingZone;
import ru.peldatro.meanwhileinrussia.models.map_posts.MapPost;
import ru.peldatro.meanwhileinrussia.models.map_posts.MapPosts;
import ru.peldatro.meanwhileinrussia.network.requests.ExploreMapRequest;
import ru.peldatro.meanwhileinrussia.utils.Utils;

/**
 * Map screen that loads posts for the visible region, shows them as markers and opens a post when
 * a top marker is tapped.
 */
public class WlrMapFragment extends BaseFragment implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = WlrMapFragment.class.getSimpleName();

	/**
	 * Fraction of the measured map length the center must move at the same zoom before data
	 * reloads.
	 */
	private static final float MAP_UPDATE_THRESHOLD_PERCENTAGE = 0.15f;
	private static final String TOP_MAP_POST_TITLE = "Top Post";
	private static final String NON_TOP_MAP_POST_TITLE = "Non-top Post";

	// Whole fragment view
	private View mWholeFragmentView;

    // Interface for getting Google Map object
    public interface GoogleMapState {
        void onGoogleMapInitialized(GoogleMap googleMap);
    }

	// Google Map object and fragment
	private GoogleMap mMap;
	private SupportMapFragment mMapFragment;

	// Controls on the map
	private ImageButton mMyLocationButton;
	private ImageButton mZoomInButton;
	private ImageButton mZoomOutButton;

	// UIL ImageLoader object
	private ImageLoader mImageLoader;

	// GoogleApiClient object (for getting current location)
	private GoogleApiClient mGoogleApiClient;

	// GoogleMapState delegate
	private GoogleMapState mGoogleMapState;

	// Map Posts request
	ExploreMapRequest exploreMapRequest;

	// Map state data
	private boolean isAnimatedToUserLocation;
	private float mPreviousZoomLevel;
	private LatLng mPreviousCameraTarget;
	private float mLastMapDiagonal;

	// Map Posts holders for opening PostViewFragmentActivity on tap on top map marker
	private Map<Marker, Long> mTopMapPosts;
	// The response whose markers the map shows; top-post images of an older one add no marker
	private MapPosts mShownMapPosts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImageLoader = ImageLoader.getInstance();
		buildGoogleApiClient();

		isAnimatedToUserLocation = false;

		// -1 means no zoom has been recorded yet, so the first camera change always reloads.
		mPreviousZoomLevel = -1.0f;

		// 3 is only the starting capacity. The map grows with the number of top posts.
		mTopMapPosts = new HashMap<>(3);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
		// A map fragment is created only when the child manager has none. A restored fragment is
		// reused and the starting camera is not applied again.
		if (mMapFragment == null) {

			CameraPosition startingPosition =
					new CameraPosition.Builder().target(new LatLng(55.752, 37.617))
							                    .zoom(6.0f)
							                    .build();
			mMapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().camera(startingPosition));

			fm.beginTransaction().replace(R.id.map_container, mMapFragment).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mMap stays null until getMap returns a map, and once set it is kept.
		if (mMap == null) {
			mMap = mMapFragment.getMap();
		}
		// Runs on every resume once the map exists, so listeners and button handlers are attached
		// again each time.
		if (mWholeFragmentView != null && mMap != null) {
			createUI(mWholeFragmentView);
		}

        // The delegate is notified on every resume once the map exists.
        if (mGoogleMapState != null && mMap != null) {
            mGoogleMapState.onGoogleMapInitialized(mMap);
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
			// Connected in onStart and disconnected in onStop, so location updates follow the
			// visible lifetime.
			mGoogleApiClient.connect();
		}
		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
		}
	}

	@Override
	public void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		if (mMap != null) {
			mMap.setMyLocationEnabled(false);
		}
		super.onStop();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container,
	                         final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map, container, false);
		mWholeFragmentView = v;
		return v;
	}

	/** GoogleApiClient ConnectionCallbacks method - UNUSED
	 *  but required for implementation */
	@Override
	public void onConnectionSuspended(int i) {
	}

	/** GoogleApiClient ConnectionCallbacks method */
	@Override
	public void onConnected(Bundle bundle) {
		// The last known location may be null when no fix exists yet. onLocationChanged then does
		// nothing.
		Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		onLocationChanged(location);
	}

	/** GoogleApiClient OnConnectionFailedListener method - UNUSED
	 *  but required for implementation */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/** onLocationChanged Listener */
	@Override
	public void onLocationChanged(Location location) {
		// Only the first non-null fix once the map exists moves the camera and is stored app-wide.
		// setIsAnimatedToUserLocation(false) lets a later fix do it again.
		if (!isAnimatedToUserLocation && location != null && mMap != null) {
			LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());

			MeanwhileInRussia.getInstance().setCurrentLatLng(latlng);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
			isAnimatedToUserLocation = true;
		}
	}

	/** Init method for GoogleApiClient */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				                           .addConnectionCallbacks(this)
				                           .addOnConnectionFailedListener(this)
				                           .addApi(LocationServices.API)
				                           .build();
	}

	/** Sets whether the map has already been animated to the user location */
	public void setIsAnimatedToUserLocation(boolean isAnimated)
	{
		isAnimatedToUserLocation = isAnimated;
	}

	/** Method for focusing map on Post's location */
	public void focusOnPostLocation(LatLng latlng)
	{
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
		} else {
			Utils.logError(TAG, "mMap object is NULL!");
		}
	}

    /** Method for setting GoogleMapState Interface delegate */
    public void setGoogleMapStateDelegate(GoogleMapState googleMapStateDelegate) {
        mGoogleMapState = googleMapStateDelegate;
    }

	/** Callback for map posts loading: shows an error or places the markers on the map */
	public void onDataLoadingComplete(final MapPosts totalMapOverlay, Exception e) {
		// A null result means failure. The toast is shown only while attached and when an
		// exception was passed.
		if (totalMapOverlay == null) {
			// failure
			if (getActivity() != null && e != null) {
				Utils.showToast(R.string.map_fragment_loading_error);
			}
		} else {
            // success
            // clear all previous markers from GoogleMap
            mMap.clear();
            mShownMapPosts = totalMapOverlay;

            // clear all previous top map posts content
            mTopMapPosts.clear();

            // load non-top marker list to map
            ArrayList<MapPost> nonTopPosts = totalMapOverlay.getNonTopMapPosts();
            for (MapPost nonTopItem : nonTopPosts) {
                final LatLng position = new LatLng(nonTopItem.getLatitude(), nonTopItem.getLongitude());
                MarkerOptions markerOptions =
                        new MarkerOptions().position(position)
                                .title(NON_TOP_MAP_POST_TITLE)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.non_top_map_post));
                mMap.addMarker(markerOptions);
            }

            ArrayList<MapPost> topPosts = totalMapOverlay.getTopMapPosts();
            for (final MapPost topItem : topPosts) {
                final LatLng position = new LatLng(topItem.getLatitude(), topItem.getLongitude());
                // A top marker is added only once its image has loaded. A post whose image fails
                // to load gets no marker.
                mImageLoader.loadImage(topItem.getImageUrl(), new CustomImageLoadingListener(topItem.getId()) {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (totalMapOverlay != mShownMapPosts) {
                            return;
                        }

                        MarkerOptions options = new MarkerOptions().position(position)
                                .title(TOP_MAP_POST_TITLE)
                                .icon(BitmapDescriptorFactory.fromBitmap(loadedImage));
                        Marker marker = mMap.addMarker(options);
                        // Centers the bitmap on the post position instead of the default
                        // bottom-center anchor.
                        marker.setAnchor(0.5f , 0.5f);
                        animateMapMarker(marker, loadedImage);

                        // remember post id for opening PostViewFragmentActivity on tap on map marker
                        mTopMapPosts.put(marker, Long.valueOf(topItem.getId()));
                    }
                });
            }
        }
	}

	/** Method for showing progress bar during interaction with server */
	public void showProgress() {
		if (getActivity() != null) {
			// If the call throws on the current thread, it is posted to the UI thread instead and
			// the failure is logged.
			try {
				getActivity().setProgressBarIndeterminateVisibility(true);
			} catch (Exception e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActivity().setProgressBarIndeterminateVisibility(true);
					}
				});
				Utils.logError(TAG, "WrongThreadException at showProgress()");
			}
		}
	}

	/** Method for hiding progress bar after interaction with server */
	public void hideProgress() {
		if (getActivity() != null) {
			try {
				getActivity().setProgressBarIndeterminateVisibility(false);
			} catch (Exception e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActivity().setProgressBarIndeterminateVisibility(false);
					}
				});
				Utils.logError(TAG, "WrongThreadException at hideProgress()");
			}
		}
	}

	/** Helper method for UI configuration */
	private void createUI(View v) {
		mMap.setMyLocationEnabled(true);
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setScrollGesturesEnabled(true);
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		// The built-in location button is hidden. The custom button below recenters on the last
		// known location instead.
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);

		updateMapDiagonalSize();

		// set mMap camera change listener to update data after several threshold distance passed
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Data reloads at once on the first camera event and whenever zoom differs from
				// the last reload. At the same zoom it reloads only once the center has moved more
				// than 15% of the last measured length. If that length is 2000, the center must
				// move over 300, in the units distanceBetweenTwoPoints returns.
				if (mPreviousZoomLevel != -1 && mMap.getCameraPosition().zoom == mPreviousZoomLevel && mPreviousCameraTarget != null) {
					// time for posts reload - measure distance between camera center on two last camera positions, see if we need update
					float distanceBetweenLastCameraPositions = Utils.distanceBetweenTwoPoints(mMap.getCameraPosition().target, mPreviousCameraTarget);
					if (distanceBetweenLastCameraPositions > mLastMapDiagonal * MAP_UPDATE_THRESHOLD_PERCENTAGE) {
						updateMapData();
					} else {
						// no need to update yet
						return;
					}
				} else {
					// on start or when zoom level changed - update instantly
					updateMapData();
				}
				// These run only after a reload, so the next comparison measures from where data
				// was last requested.
				updateMapDiagonalSize();
				mPreviousZoomLevel = mMap.getCameraPosition().zoom;
				mPreviousCameraTarget = mMap.getCameraPosition().target;
			}
		});

		// set onMarker click listener to implement custom handling for marker tap
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Top and non-top markers are told apart only by title. Returning true consumes
				// every tap, so the default info window and camera move never happen, and non-top
				// markers do nothing.
				if (marker.getTitle().equals(TOP_MAP_POST_TITLE)) {
					String postId = String.valueOf(mTopMapPosts.get(marker));

					Intent postViewIntent = new Intent();
					postViewIntent.setClass(getActivity(), PostViewFragmentActivity.class);
					postViewIntent.putExtra("imageId", postId);
					startActivity(postViewIntent);

				}
				return true;
			}
		});

		mMyLocationButton = (ImageButton) v.findViewById(R.id.map_my_location_button);
		mZoomInButton = (ImageButton) v.findViewById(R.id.map_zoom_in_button);
		mZoomOutButton = (ImageButton) v.findViewById(R.id.map_zoom_out_button);

		mMyLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Location lastKnownLocation =
						LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				// Without a known location the tap does nothing.
				if (lastKnownLocation != null) {
					LatLng latlng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
				}
			}
		});
		mZoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});
		mZoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
		});
	}

	/** Method for creating map data request to network and loading data to Map */
	private void updateMapData() {
		// Cancels the previous request so that only the one for the current viewport stays active.
		if (exploreMapRequest != null) {
			exploreMapRequest.cancel();
		}
		VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
		// Rotate and tilt gestures are turned off in createUI, so farLeft and nearRight are taken
		// as the north-west and south-east corners of the view.
		LatLng nwPoint = visibleRegion.farLeft;
		LatLng sePoint = visibleRegion.nearRight;
		BoundingZone boundingZone = new BoundingZone(nwPoint, sePoint);
		getPostOnMap(boundingZone, mMap.getCameraPosition().zoom);
	}

	/** Sub-method for making network request */
	private void getPostOnMap(BoundingZone boundingZone, float zoom) {
		showProgress();
		exploreMapRequest = new ExploreMapRequest(boundingZone, zoom);
		getSpiceManager().execute(exploreMapRequest, new RequestListener<MapPosts>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				hideProgress();
				onDataLoadingComplete(null, spiceException);
			}

			@Override
			public void onRequestSuccess(MapPosts totalMapOverlay) {
				hideProgress();
				onDataLoadingComplete(totalMapOverlay, null);
			}
		});
	}

	/** Method for map diagonal measuring */
	private void updateMapDiagonalSize() {
		VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
		// Measured from farRight to nearRight, the right edge of the visible region. The camera
		// listener compares movement against this length.
		mLastMapDiagonal = Utils.distanceBetweenTwoPoints(visibleRegion.farRight, visibleRegion.nearRight);
	}

    /** Method for displaying animation of such preview marks on the map */
    private void animateMapMarker(Marker marker, Bitmap bitmapMarker) {
        // Fades the marker in from transparent to opaque over 200 ms.
        ObjectAnimator markerAnimator = ObjectAnimator.ofFloat(marker, "alpha", 0.0f, 1.0f);
        markerAnimator.setDuration(200);
        markerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        markerAnimator.start();
    }

	/** ImageLoadingListener instance for UIL usage */
	private class CustomImageLoadingListener extends SimpleImageLoadingListener
	{
		String mId;

		public CustomImageLoadingListener(String id) {
			mId = id;
		}
	}
}
