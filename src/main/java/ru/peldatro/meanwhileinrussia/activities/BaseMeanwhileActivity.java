package ru.peldatro.meanwhileinrussia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.listener.RequestListener;

import ru.peldatro.meanwhileinrussia.messanger.CommentsChatService;
import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.network.MeanwhileSpiceService;
import ru.peldatro.meanwhileinrussia.network.requests.GetProfileRequest;

/**
 * Base of every screen. Its SpiceManager runs from onCreate to onDestroy, so a request made in
 * onCreate of a screen that finishes at once, or in onStop before super.onStop, still reaches the
 * service.
 */
public class BaseMeanwhileActivity extends AppCompatActivity {

    private SpiceManager spiceManager = new SpiceManager(MeanwhileSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(this);
    }

    @Override
    protected void onDestroy() {
        spiceManager.shouldStop();
        super.onDestroy();
    }

    protected SpiceManager getSpiceManager() {
        return spiceManager;
    }

    /**
     * A null id asks for the signed-in user's own profile, which also refreshes the stored name
     * and avatar.
     */
    protected void getUserInfo(@Nullable String userId, @Nullable RequestListener<User> listener) {
        spiceManager.execute(new GetProfileRequest(userId), listener);
    }

    protected CommentsChatService getChatService() {
        return CommentsChatService.getInstance();
    }

    protected void startChatService() {
        startService(new Intent(this, CommentsChatService.class));
    }

    protected boolean isCommentsChatServiceRunning() {
        return CommentsChatService.getInstance() != null;
    }
}
