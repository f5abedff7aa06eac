/*
 * Shows post previews as a grid of square images in a RecyclerView with a fixed column count. Each
 * bind sizes the cell from the screen width and the column count, sets margins according to the
 * cell's column, and then loads the image at that size. updateWithData replaces the data,
 * addPostPreviewList extends it and clearData empties it; each one refreshes the whole data set.
 */
package ru.peldatro.meanwhileinrussia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.posts.PreviewPost;
import ru.peldatro.meanwhileinrussia.utils.DeviceParamsUtils;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.ViewHolder> {

    private List<PreviewPost> mPosts = new ArrayList<>();

    private Context mContext;

    private int mColumnCount;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.item_grid_post_image_view);
        }
    }

    public StreamAdapter(Context context, int dataPortionSize, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        // dataPortionSize only sets the list's initial capacity.
        mPosts = new ArrayList<>(dataPortionSize);
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    public PreviewPost getItem(int position) {
        return mPosts.get(position);
    }

    @Override
    public StreamAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_post, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PreviewPost postPreview = mPosts.get(position);

        if (postPreview != null) {
            int screenWidth = DeviceParamsUtils.getScreenWidthInPixels();
            // Each cell is a square whose side is the screen width divided by the column count;
            // for example, 1080 / 3 = 360 pixels.
            int imageWidth = screenWidth / mColumnCount;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.stream_fragment_grid_view_padding) * 2;
            // Uses a one-based position so the remainder identifies the column. With 3 columns,
            // remainder 1 is the first column, which loses its left margin, and remainder 0 is the
            // last column, which loses its right margin. Middle columns keep both margins.
            int realPos = position + 1;
            int marginLeft = margin, marginRight = margin;
            if (realPos % mColumnCount == 1) {
                marginLeft = 0;
            }
            if (realPos % mColumnCount == 0) {
                marginRight = 0;
            }

            // The same margin value is used as the bottom spacing between rows.
            lp.setMargins(marginLeft, 0, marginRight, margin);
            holder.imageView.setLayoutParams(lp);
            Picasso.with(mContext).load(postPreview.getImageUrl())
                    .centerCrop()
                    .resize(imageWidth, imageWidth)
                    .placeholder(R.color.near_post_image_placeholder_background)
                    .error(R.color.near_post_image_placeholder_background)
                    .into(holder.imageView);
        }
    }

    public void clearData() {
        mPosts.clear();
        notifyDataSetChanged();
    }

    public void updateWithData(List<PreviewPost> posts) {
        mPosts.clear();
        addPostPreviewList(posts);
    }

    public void addPostPreviewList(List<PreviewPost> dataPortion) {
        // Appends after the current items and rebinds all rows.
        mPosts.addAll(dataPortion);
        notifyDataSetChanged();
    }
}
