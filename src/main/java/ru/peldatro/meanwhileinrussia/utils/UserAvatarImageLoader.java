package ru.peldatro.meanwhileinrussia.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.widgets.SelectableImageView;

/**
 * Helper that provides custom loading of user avatar image.
 * View supports not only circle images, but "target" image for it.
 */
public class UserAvatarImageLoader {

	private SelectableImageView mAvatarImageView;
	private ImageView mStatusImageView;
	private String mStatusUrl;

	/**
	 * Load user avatar (from UserProfile) and "target" url if is provided.
	 *
	 * @param avatarImageView custom SelectableImageView for display avatar
	 * @param statusUrl       url for target image
	 * @param statusImageView default ImageView for display target image
	 */
	public UserAvatarImageLoader(SelectableImageView avatarImageView, String statusUrl, ImageView statusImageView) {

		mAvatarImageView = avatarImageView;
		mStatusUrl = statusUrl;
		mStatusImageView = statusImageView;

		// With no avatar view nothing is loaded, and the status image is never shown either,
		// because it is only requested after the avatar loads.
		if (mAvatarImageView != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The field initializer for avatarLoadingListener runs before this constructor body,
			// so the listener is non-null here.
			imageLoader.loadImage(UserProfile.getInstance().getImageUrl(), avatarLoadingListener);
		}
	}

	/**
	 * Image loading listener for avatar image
	 */
	private final SimpleImageLoadingListener avatarLoadingListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingStarted(String uri, View view) {
			super.onLoadingStarted(uri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (mAvatarImageView != null) {
				// On failure a placeholder is shown and the status image is not requested.
				mAvatarImageView.setImageResource(R.drawable.user_default_photo);
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A user without an avatar has an empty URL, which completes with no bitmap.
			if (loadedImage == null) {
				onLoadingFailed(imageUri, view, null);
				return;
			}
			// createCircleBitmap recycles loadedImage, so loadedImage must not be used after this
			// line.
			final Bitmap circleBitmap = Utils.createCircleBitmap(loadedImage);
			// Shrinks to 90% and fades out over 200 ms, swaps the bitmap, then restores over 200
			// ms. The restore clears the listener so this end callback does not fire again.
			mAvatarImageView.animate()
				.scaleY(0.9f)
				.scaleX(0.9f)
				.alpha(0f)
				.setDuration(200)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mAvatarImageView.setImageBitmap(circleBitmap);
						mAvatarImageView.animate()
							.alpha(1.0f)
							.scaleY(1f)
							.scaleX(1f)
							.setDuration(200)
							.setListener(null);
					}
				});

			// The status image is requested only after the avatar succeeds.
			if (mStatusUrl != null && mStatusImageView != null) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(mStatusUrl, mStatusImageView);
			}

		}
	};

}
