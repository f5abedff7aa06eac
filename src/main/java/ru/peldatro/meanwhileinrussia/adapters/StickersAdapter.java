/*
 * Fills a grid with the sticker images of one sticker set and reports taps to an
 * OnSelectStickerListener along with that set's id. Cells are recycled through a ViewHolder stored
 * in the view's tag. The image and click handler are set again on every getView call.
 */
package ru.peldatro.meanwhileinrussia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.stickers.Sticker;

public class StickersAdapter extends BaseAdapter {

    public interface OnSelectStickerListener {
        void onSelectSticker(Sticker sticker, int setId);
    }

    private Context mContext;

    private List<Sticker> mStickers;

    private OnSelectStickerListener mSelectStickerListener;

    private int mStickersSetId;

    public StickersAdapter(Context context, List<Sticker> stickers, int setId, OnSelectStickerListener listener) {
        mContext = context;
        // Keeps the caller's list by reference, so its contents at tap time decide which sticker
        // is reported.
        mStickers = stickers;
        mSelectStickerListener = listener;
        mStickersSetId = setId;
    }

    @Override
    public int getCount() {
        return mStickers.size();
    }

    @Override
    public Object getItem(int position) {
        return mStickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_sticker, null);
            viewHolder = new ViewHolder();
            viewHolder.mStickerImageView = (ImageView) convertView.findViewById(R.id.item_grid_sticker_image_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(mContext).load(mStickers.get(position).getImageUrl()).into(viewHolder.mStickerImageView);
        // The listener is replaced on each bind so a recycled cell reports its current sticker.
        viewHolder.mStickerImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sticker sticker = mStickers.get(position);
                // A null entry or a missing listener makes the tap do nothing.
                if (sticker != null && mSelectStickerListener != null){
                    mSelectStickerListener.onSelectSticker(sticker, mStickersSetId);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private ImageView mStickerImageView;
    }
}
