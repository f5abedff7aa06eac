/*
 * Backs a list widget with the profile's posts, showing each one as a row with a square image, an
 * optional description, an address and a date. Rows are recycled through a ViewHolder stored in
 * the view's tag. A new row is inflated and its image sized once, while every getView call refills
 * the text and image through initFeedElement. appendNextPortionOfData adds more posts and
 * refreshes the whole list.
 */
package ru.peldatro.meanwhileinrussia.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.profile_feed.ProfilePost;
import ru.peldatro.meanwhileinrussia.models.profile_feed.ProfilePosts;
import ru.peldatro.meanwhileinrussia.utils.ConvertationUtils;
import ru.peldatro.meanwhileinrussia.utils.DeviceParamsUtils;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class ProfileFeedAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the post list that getCount, getItem and appendNextPortionOfData all work on.
     */
    private ProfilePosts feedPosts;


    public ProfileFeedAdapter(Context context, ProfilePosts data) {
        mContext = context;
        // Wraps the given posts in a new ProfilePosts held by this adapter; data itself must not
        // be null.
        feedPosts = new ProfilePosts(data.getPosts());
    }

    @Override
    public int getCount() {
        return feedPosts.getPosts().size();
    }

    @Override
    public Object getItem(int position) {
        return feedPosts.getPosts().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProfilePost element = (ProfilePost) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.feed_post_row, null);

            // Sizing runs only on fresh inflation; recycled rows keep the size set here.
            calcHeightImagePost(convertView);

            holder.postImage = (ImageView) convertView.findViewById(R.id.feed_post_image);
            holder.postDescriptionText = (TextView) convertView.findViewById(R.id.feed_post_description_text);
            holder.addressText = (TextView) convertView.findViewById(R.id.feed_post_address_text);
            holder.publicationDateText = (TextView) convertView.findViewById(R.id.feed_post_publication_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initFeedElement(element, holder);
        return convertView;
    }

    public void appendNextPortionOfData(ProfilePosts data) {
        // Null data is ignored and no refresh is triggered.
        if (data != null) {
            feedPosts.addPosts(data.getPosts());
            notifyDataSetChanged();
        }
    }

    /**
     * Makes the image square, with a side equal to the screen width minus the edge margin on both
     * sides; for example, 720 - 2*16 = 688 pixels. On low-density screens the height is reduced by
     * a further 1 dp. If a null lookup throws, the error is logged and the image keeps its
     * inflated size.
     */
    private void calcHeightImagePost(View view) {

        Point size = DeviceParamsUtils.getDeviceScreenSize();

        try {

            ImageView image = (ImageView) view.findViewById(R.id.feed_post_image);
            int height = size.x - (int) (mContext.getResources().getDimension(R.dimen.margin_from_screen_edge) * 2);
            image.getLayoutParams().height = height;
            image.getLayoutParams().width = image.getLayoutParams().height;

            if (DeviceParamsUtils.getDisplayDensityDpi() == DisplayMetrics.DENSITY_LOW) {
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                layoutParams.height -= ConvertationUtils.convertDpToPixel(1, mContext);
            }
        } catch (NullPointerException e) {
            Utils.logError("FeedAdapter", e.getMessage());
        }
    }

    private void initFeedElement(ProfilePost element, ViewHolder holder) {

        Typeface feedFieldsTypeface = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);
        holder.postDescriptionText.setTypeface(feedFieldsTypeface);
        holder.addressText.setTypeface(feedFieldsTypeface);
        holder.publicationDateText.setTypeface(feedFieldsTypeface);

        Picasso.with(mContext).load(element.getImageUrl()).into(holder.postImage);

        String descriptionString = element.getDescription();

        // Hides the description row when the text is empty or equals the default comment string,
        // so that placeholder text is not shown.
        if (descriptionString.length() != 0 && !descriptionString.equals(mContext.getString(R.string.post_view_activity_default_comment))) {
            holder.postDescriptionText.setText(descriptionString);
            holder.postDescriptionText.setVisibility(View.VISIBLE);
        } else {
            holder.postDescriptionText.setVisibility(View.GONE);
        }

        holder.addressText.setText(element.getAddress());
        holder.publicationDateText.setText(element.getDate());
    }

    private static class ViewHolder {
        public ImageView postImage;
        public TextView postDescriptionText;
        public TextView addressText;
        public TextView publicationDateText;
    }
}
