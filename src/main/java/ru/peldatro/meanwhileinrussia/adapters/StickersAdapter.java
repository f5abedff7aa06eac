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

/**
 * Grid adapter for one sticker set. The list is kept by reference, so changes made by the caller
 * show up here.
 */
public class StickersAdapter extends BaseAdapter {

    public interface OnSelectStickerListener {
        /**
         * Receives the chosen sticker and the set id given to the constructor.
         */
        void OnSelectSticker(Sticker stickerUrl, int setId);
    }

    private Context mContext;

    private List<Sticker> mStickersUrlList;

    private OnSelectStickerListener mSelectStickerListener;

    private int mStickersSetId;

    public StickersAdapter(Context context, List<Sticker> stickersUrl, int setId, OnSelectStickerListener listener) {
        mContext = context;
        mStickersUrlList = stickersUrl;
        mSelectStickerListener = listener;
        mStickersSetId = setId;
    }

    @Override
    public int getCount() {
        return mStickersUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStickersUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int _position, View _view, ViewGroup _viewgroup) {
        // Captured as final for the click listener. The listener is replaced on each bind so a
        // recycled cell reports its current sticker.
        final int position = _position;

        final ViewHolder viewHolder;

        if (_view == null) {
            _view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_sticker, null);
            viewHolder = new ViewHolder();
            viewHolder.mStickerImageView = (ImageView) _view.findViewById(R.id.item_grid_sticker_image_view);
            _view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) _view.getTag();
        }

        Picasso.with(mContext).load(mStickersUrlList.get(_position).getImageUrl()).into(viewHolder.mStickerImageView);
        viewHolder.mStickerImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sticker sticker = mStickersUrlList.get(position);
                // The click is ignored when the entry is null or no listener was given.
                if (sticker != null && mSelectStickerListener != null){
                    mSelectStickerListener.OnSelectSticker(sticker, mStickersSetId);
                }
            }
        });
        return _view;
    }

    private static class ViewHolder {
        private ImageView mStickerImageView;
    }
}
