/*
 * Feeds a RecyclerView with a fixed map row at position 0, an optional target card at position 1,
 * and then one card per nearby post. Callers replace the list with updateNearPostList, append to
 * it with addNearPostsToList, and push the user's position with updateLocation. These calls only
 * change fields, and each row is rebuilt from those fields when it is bound. getItemViewType and
 * getPostRealPositionInList both use isNearTargetPresents to map adapter positions to list
 * indices, so the two must stay in step. Like, dislike and card taps go to the NearPostListener,
 * which runs the requests and reports back through RequestListener callbacks.
 */
package ru.peldatro.meanwhileinrussia.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.listeners.NearPostListener;
import ru.peldatro.meanwhileinrussia.models.NearTarget;
import ru.peldatro.meanwhileinrussia.models.near_posts.NearPost;
import ru.peldatro.meanwhileinrussia.utils.DeviceParamsUtils;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class NearPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Target shown in the second row. It is read at bind time, so it must be non-null whenever
     * isNearTargetPresents is true.
     */
    private NearTarget mNearTarget;

    private List<NearPost> mNearPostList;

    private Context mContext;

    private NearPostListener mNearPostListener;

    /**
     * Last position handed to updateLocation. It is null until then, and a null value binds the
     * map row without moving the camera.
     */
    private LatLng mCurrentLocation;

    /**
     * Set to true when a non-null target arrives and never reset by this class. Once a target has
     * been shown, the second row stays a target card even if later updates pass null.
     */
    private boolean isNearTargetPresents;

    private static final int ITEM_TYPE_POST = 0;

    private static final int ITEM_TYPE_TARGET = 1;

    /**
     * The type codes only need to differ from each other; RecyclerView uses them to decide which
     * rows may share recycled holders.
     */
    private static final int ITEM_TYPE_MAP = 3;

    /**
     * Caches the post card's child views once per inflation, so binding does not repeat the
     * lookups.
     */
    public static class NearPostViewHolder extends RecyclerView.ViewHolder {

        public View cardView;

        public ImageView headerImageView;

        public TextView descriptionTextView;

        public ImageView likeImageView;

        public TextView distanceTextView;

        public TextView commentsAmountTextView;

        public View commentsView;

        public TextView dateTextView;

        public NearPostViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.item_card_view_near_post_card_view);
            headerImageView = (ImageView) v.findViewById(R.id.item_card_view_near_post_header_image_view);
            descriptionTextView = (TextView) v.findViewById(R.id.item_card_view_near_post_description_text_view);
            likeImageView = (ImageView) v.findViewById(R.id.item_card_view_near_post_like_image_view);
            distanceTextView = (TextView) v.findViewById(R.id.item_card_view_near_post_distance_text_view);
            commentsAmountTextView = (TextView) v.findViewById(R.id.item_card_view_near_post_comments_amount_text_view);
            commentsView = v.findViewById(R.id.item_card_view_near_post_comments_ll);
            dateTextView = (TextView) v.findViewById(R.id.item_card_view_near_post_date_text_view);
        }
    }

    public static class TargetViewHolder extends RecyclerView.ViewHolder {

        public View cardView;

        public ImageView imageView;

        public TextView descriptionTextView;

        public TargetViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.item_card_view_near_target_card_view);
            imageView = (ImageView) v.findViewById(R.id.item_card_view_near_target_image_view);
            descriptionTextView = (TextView) v.findViewById(R.id.item_card_view_near_target_text_view);
        }
    }

    /**
     * Map row holder; it starts the MapView lifecycle itself and keeps the GoogleMap once it is
     * delivered asynchronously.
     */
    public static class MapViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {

        public MapView mapView;

        public GoogleMap googleMap;

        public MapViewHolder(View v) {
            super(v);
            mapView = (MapView) v.findViewById(R.id.item_near_posts_map_view);
            if (mapView != null) {
                // onCreate has to run before getMapAsync. A null bundle means no saved map state
                // is restored.
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }
        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(MeanwhileInRussia.getInstance());
            this.googleMap = googleMap;
            this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {

                }
            });
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        }

        /**
         * Does nothing until onMapReady has stored the map, or while no location is set, so a bind
         * that comes first leaves the camera where it was. The next bind of row 0 recenters it at
         * zoom level 15.
         */
        public void centerMapOnLatLng(LatLng location) {
            if (googleMap != null && location != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 15.0f);
                googleMap.animateCamera(cameraUpdate);
            }
        }

    }

    public NearPostsAdapter(Context context, NearPostListener listener) {
        mContext = context;
        mNearPostList = new ArrayList<>();
        mNearPostListener = listener;
    }

    /**
     * Replaces all posts, and replaces the target only when target is non-null; a null target
     * leaves any earlier target in place. A null post list empties the adapter, because clear runs
     * before setNearPostList skips the null.
     */
    public void updateNearPostList(List<NearPost> nearPostList, NearTarget target) {
        if (target != null) {
            mNearTarget = target;
            isNearTargetPresents = true;
        }
        mNearPostList.clear();
        setNearPostList(nearPostList);
    }

    /**
     * Appends without clearing, but the whole data set is still reported as changed, so every
     * visible row rebinds.
     */
    public void addNearPostsToList(List<NearPost> nearPostList) {
        setNearPostList(nearPostList);
    }

    public void updateLocation(LatLng currentLocation) {
        // Stores its own LatLng built from the coordinates and does not notify the adapter, so the
        // map moves only when row 0 is next bound.
        mCurrentLocation = new LatLng(currentLocation.latitude, currentLocation.longitude);
    }

    @Override
    public int getItemCount() {
        // One extra row for the map, plus one for the target when present; for example, 5 posts
        // with a target give 7 rows.
        return mNearPostList.size() + 1 + (isNearTargetPresents ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int result;

        // When no target is present, position 1 is a post rather than a target, which matches the
        // offset used in getPostRealPositionInList.
        if (position == 0) {
            result = ITEM_TYPE_MAP;
        } else if (position == 1 && isNearTargetPresents) {
            result = ITEM_TYPE_TARGET;
        } else {
            result = ITEM_TYPE_POST;
        }

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NearPostsAdapter.NearPostViewHolder) {
            // Converts the adapter position to a list index. For example, position 2 with a target
            // maps to index 0, and position 1 without a target also maps to index 0.
            final NearPost post = mNearPostList.get(getPostRealPositionInList(position));

            if (post != null) {
                final NearPostViewHolder viewHolder = (NearPostViewHolder) holder;
                viewHolder.descriptionTextView.setText(post.getDescription());
                viewHolder.dateTextView.setText(post.getDate());
                String formattedDistance = Utils.formatDistance(post.getDistance());
                viewHolder.distanceTextView.setText(formattedDistance);

                final int commentsCount = post.getCommentsCount();
                if (commentsCount > 0) {
                    viewHolder.commentsView.setVisibility(View.VISIBLE);
                    viewHolder.commentsAmountTextView.setText(String.valueOf(commentsCount));
                } else {
                    // INVISIBLE rather than GONE keeps the comments area's space, so cards with
                    // and without comments have the same layout.
                    viewHolder.commentsView.setVisibility(View.INVISIBLE);
                }

                // Uses the same width and height the image view was given in onCreateViewHolder,
                // so Picasso decodes the bitmap at the displayed size and centerCrop fills it.
                final int imageWidth = getImageWidth();
                final int imageHeight = getImageHeight(imageWidth);
                Picasso.with(mContext).load(post.getImageUrl()).resize(imageWidth, imageHeight).centerCrop().
                        error(R.color.near_post_image_placeholder_background).
                        placeholder(R.color.near_post_image_placeholder_background).
                        into(viewHolder.headerImageView);

                setPostLike(post.isPostLiked(), viewHolder.likeImageView);
                // The icon is changed on success only while the card still shows this post.
                viewHolder.likeImageView.setTag(post);

                viewHolder.likeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (post.isPostLiked()) {
                            // On success the model is updated even if the card has since been
                            // rebound to another post, so the post shows its new state when it is
                            // bound again.
                            mNearPostListener.onPostDisliked(post.getId(), new RequestListener<Void>() {
                                @Override
                                public void onRequestFailure(SpiceException spiceException) {

                                }

                                @Override
                                public void onRequestSuccess(Void aVoid) {
                                    post.setIsPostLiked(false);
                                    if (viewHolder.likeImageView.getTag() == post) {
                                        setPostLike(post.isPostLiked(), viewHolder.likeImageView);
                                    }
                                }
                            });
                        } else {
                            mNearPostListener.onPostLiked(post.getId(), new RequestListener<Boolean>() {
                                @Override
                                public void onRequestFailure(SpiceException spiceException) {

                                }

                                @Override
                                public void onRequestSuccess(Boolean aBoolean) {
                                    // Only a true result marks the post liked; false leaves both
                                    // the model and the icon unchanged.
                                    if (aBoolean) {
                                        post.setIsPostLiked(true);
                                        if (viewHolder.likeImageView.getTag() == post) {
                                            setPostLike(post.isPostLiked(), viewHolder.likeImageView);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNearPostListener.onCardClick(post.getId());
                    }
                });
            }
        } else if (holder instanceof NearPostsAdapter.TargetViewHolder) {
            final TargetViewHolder viewHolder = (TargetViewHolder) holder;
            // Relies on mNearTarget being set, which holds because this holder only comes from the
            // target row that isNearTargetPresents enables.
            viewHolder.descriptionTextView.setText(mNearTarget.getDescription());
            Picasso.with(mContext).load(mNearTarget.getImageUrl()).into(viewHolder.imageView);

            // Only non-plain targets react to taps. The PLAIN branch clears the listener so that a
            // recycled card does not keep the handler from an earlier bind.
            if (mNearTarget.getType() != NearTarget.TargetType.PLAIN) {
                viewHolder.cardView.setClickable(true);
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNearPostListener.onTargetCardClick(mNearTarget);
                    }
                });
            } else {
                viewHolder.cardView.setOnClickListener(null);
            }
        } else if (holder instanceof MapViewHolder) {
            final MapViewHolder viewHolder = (MapViewHolder) holder;
            // Recenters on every bind of the map row, using the latest stored location.
            viewHolder.centerMapOnLatLng(mCurrentLocation);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case ITEM_TYPE_POST:
                // Typefaces and image size are applied here, once per inflated card rather than
                // per bind, since they do not depend on the post.
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_card_view_near_post, parent, false);
                // Take some params and width
                ImageView imageView = (ImageView) v.findViewById(R.id.item_card_view_near_post_header_image_view);
                TextView descriptionTextView = (TextView) v.findViewById(R.id.item_card_view_near_post_description_text_view);
                TextView distanceTextView = (TextView) v.findViewById(R.id.item_card_view_near_post_distance_text_view);
                TextView commentsAmountTextView = (TextView) v.findViewById(R.id.item_card_view_near_post_comments_amount_text_view);
                TextView dateTextView = (TextView) v.findViewById(R.id.item_card_view_near_post_date_text_view);
                Typeface typefaceRegular = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);
                Typeface typefaceBold = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_BOLD);
                descriptionTextView.setTypeface(typefaceRegular);
                commentsAmountTextView.setTypeface(typefaceRegular);
                distanceTextView.setTypeface(typefaceBold);
                dateTextView.setTypeface(typefaceRegular);

                // Sizes the image to the card width with a 16:9 height, matching what
                // onBindViewHolder passes to Picasso.
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                int imageWidth = getImageWidth();
                int imageHeight = getImageHeight(imageWidth);
                layoutParams.height = imageHeight;
                layoutParams.width = imageWidth;
                imageView.setLayoutParams(layoutParams);
                // Initialize and return the actual view holder
                holder = new NearPostViewHolder(v);
                break;
            case ITEM_TYPE_TARGET:
                View targetView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_card_view_near_target, parent, false);
                // Create and return the actual view holder
                holder = new TargetViewHolder(targetView);
                TextView textView = (TextView) targetView.findViewById(R.id.item_card_view_near_target_text_view);
                Typeface typefaceMedium = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_MEDIUM);
                textView.setTypeface(typefaceMedium);
                break;
            case ITEM_TYPE_MAP:
                // Gives the map container a height of one fifth of the screen; for example, a
                // 1920-pixel-tall screen gives 384 pixels.
                View mapView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_near_posts_map, parent, false );
                View mapContainerView = mapView.findViewById(R.id.item_near_posts_map_ll);
                int height = DeviceParamsUtils.getScreenHeightInPixels();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.height = (int) (height * 0.2);
                lp.setMargins(0, 0, 0, 0);
                mapContainerView.setLayoutParams(lp);
                holder = new MapViewHolder(mapView);
                break;
        }

        // Stays null for any view type outside the three that getItemViewType produces.
        return holder;
    }

    /**
     * Subtracts the map row and, when present, the target row. The result only has meaning for
     * positions that getItemViewType reports as posts.
     */
    private int getPostRealPositionInList (int positionInAdapter) {
        return positionInAdapter - 1 - (isNearTargetPresents ? 1 : 0);
    }

    /**
     * Null input adds nothing but still triggers a full refresh.
     */
    private void setNearPostList(List<NearPost> nearPostList) {
        if (nearPostList != null) {
            mNearPostList.addAll(nearPostList);
        }
        notifyDataSetChanged();
    }

    /**
     * Screen width minus the card margin on both sides; for example, 1080 - 2*16 = 1048 pixels.
     */
    private int getImageWidth() {
        int screenWidth = DeviceParamsUtils.getScreenWidthInPixels();
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.card_margin);

        return screenWidth - margin * 2;
    }

    private int getImageHeight(int imageWidth) {
        // Integer arithmetic rounds down: a width of 1048 gives 1048*9/16 = 589.5, stored as 589
        // pixels.
        return imageWidth * 9 / 16;
    }

    /**
     * Picks one of the two like icons. It is called on bind and again after a like or dislike
     * request succeeds.
     */
    private void setPostLike(boolean isLiked, ImageView likeImageView) {
        if (isLiked) {
            likeImageView.setImageResource(R.drawable.ic_post_like_on);
        } else {
            likeImageView.setImageResource(R.drawable.ic_near_post_like);
        }
    }

}
