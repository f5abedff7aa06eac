package ru.peldatro.meanwhileinrussia.activities;

public class FullscreenPhotoCommentActivity extends BaseMeanwhileActivity {
}
