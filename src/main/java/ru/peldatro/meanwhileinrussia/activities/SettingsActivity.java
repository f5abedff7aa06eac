package ru.peldatro.meanwhileinrussia.activities;

public class SettingsActivity extends BaseMeanwhileActivity {
}
