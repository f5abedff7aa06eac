package ru.peldatro.meanwhileinrussia.fragments;

public class DetailedPostViewFragment extends BasePostLikeFragment {
}
