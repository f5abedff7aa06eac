package ru.peldatro.meanwhileinrussia.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import ru.peldatro.meanwhileinrussia.R;

/**
 * Shows a comment's photo full screen. "extra_image_url" is a local file path (a photo sent from
 * this device) or a URL.
 */
public class FullscreenPhotoCommentActivity extends BaseMeanwhileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen_photo_comment);

        String image = getIntent().getStringExtra("extra_image_url");
        ImageView imageView = (ImageView) findViewById(R.id.fullscreen_photo_comment_image_view);
        File file = new File(image);
        if (file.exists()) {
            Picasso.with(this).load(file).into(imageView);
        } else {
            Picasso.with(this).load(image).into(imageView);
        }
    }
}
