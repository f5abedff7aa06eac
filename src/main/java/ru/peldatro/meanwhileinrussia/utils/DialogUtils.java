/*
 * Builds and shows the app's dialogs for a calling Activity: a network error prompt that leads to
 * system settings, photo-source pickers, a no-access notice, and an invite or congratulations
 * dialog. Each public method puts a new AlertDialog.Builder into the shared static builder field,
 * so that field holds only the builder from the latest call. Photo choices from all three pickers
 * go to startPhotoCreation, which launches PhotoCreateActivity and uses the caller's class to
 * decide whether a result comes back. The invite and achievement dialogs share one inflated layout
 * from createInviteFriendsDialogView, where a friends count of -1 selects the congratulations
 * variant.
 */
package ru.peldatro.meanwhileinrussia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PhotoCreateActivity;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.activities.ProfileActivity;
import ru.peldatro.meanwhileinrussia.widgets.SelectableImageView;

/*
* DialogUtils
*
* The class for showing some special types dialog boxes
* Contains static many methods
*/
public class DialogUtils {

    // private field for all custom dialogs
    private static AlertDialog.Builder builder;
    /**
     * The newest network error dialog; each showNetworkErrorDialog call replaces it.
     */
    private static AlertDialog alertDialog;


    /**
     * Method to show own network error dialog
     * @param activity
     */
    public static void showNetworkErrorDialog(final Activity activity){

        // Replaces whatever builder an earlier call left in the shared field; the button listeners
        // below capture the passed activity and use it to start settings.
        builder = new AlertDialog.Builder(activity);
        
        builder.setTitle(R.string.show_dialog_network_error_title);
        builder.setMessage(R.string.show_dialog_network_error_message);

        builder.setPositiveButton(R.string.show_dialog_network_error_open_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    // NEW_TASK starts the system settings screen as its own task instead of on top
                    // of this app's back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
                } catch (SecurityException ex){
                    // Only a SecurityException from starting settings is caught here, and it is
                    // logged rather than rethrown.
                    Utils.logError("DialogUtils", "Cannot open  settings. Exception message : " + ex.getMessage());
                }
            }
        });

        builder.setNegativeButton(R.string.show_dialog_network_error_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog whose button was pressed, not the newest one in alertDialog.
                dialog.dismiss();
            }
        });

        // Kept in alertDialog so the newest network error dialog stays reachable; dialogs from
        // earlier calls are not dismissed here and close only through their own buttons.
        alertDialog = builder.create();
        alertDialog.show();

    }


    /**
     * Method to show own photo type selector
     * (0 - other resources; 1 - camera)
     * @param activity
     */
    public static void showPhotoTypeDialog(final Activity activity){

        builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.show_photo_type_dialog_title);
        builder.setMessage(R.string.show_photo_type_dialog_message);

        // The positive button picks the camera and the negative button picks other sources; both
        // go through startPhotoCreation, which uses activity's class to choose how
        // PhotoCreateActivity is started.
        builder.setPositiveButton(R.string.show_photo_type_dialog_camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPhotoCreation(activity, PhotoCreateActivity.CREATE_FROM_CAMERA);
            }
        });

        builder.setNegativeButton(R.string.show_photo_type_dialog_other_resources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPhotoCreation(activity, PhotoCreateActivity.CREATE_FROM_SD);
            }
        });

        builder.create();
        builder.show();
    }


    public static void showAttachPhotoToCommentDialog(final Activity activity){

        builder = new AlertDialog.Builder(activity);

        builder
                .setTitle(R.string.show_photo_type_dialog_title)
                .setItems(R.array.show_photo_type_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item indices follow the order of show_photo_type_array, so index 0 must
                        // be the camera entry and index 1 the other-sources entry; any further
                        // index does nothing.
                        if (which == 0){
                            startPhotoCreation(activity, PhotoCreateActivity.CREATE_FROM_CAMERA);
                        } else if (which == 1) {
                            startPhotoCreation(activity, PhotoCreateActivity.CREATE_FROM_SD);
                        }
                    }
                });

        builder.create();
        builder.show();
    }


    /**
     * Method to show change users avatar dialog
     * @param activity
     */
    public static void showEditUserAvatarDialog(final Activity activity){

        builder = new AlertDialog.Builder(activity);

        // Same items and dispatch as the comment picker, with only the title changed; when the
        // caller is ProfileActivity, the result comes back under
        // ProfileActivity.CHANGE_AVATAR_REQUEST.
        builder.setTitle(R.string.show_change_avatar_dialog_title)
               .setItems(R.array.show_photo_type_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0){
                            startPhotoCreation(activity, PhotoCreateActivity.CREATE_FROM_CAMERA);
                        } else if (which == 1) {
                            startPhotoCreation(activity, PhotoCreateActivity.CREATE_FROM_SD);
                        }
                    }
                });

        builder.create();
        builder.show();
    }


    /**
     * Method to show warning for user about unconfirmed account
     * @param activity
     */
    public static void showDialogNoAccessToCreateNewPostOrComment(final Activity activity, int resourceId){
        builder = new AlertDialog.Builder(activity);
        // resourceId must be a string resource id, because it becomes the whole message and no
        // title is set.
        builder.setMessage(resourceId);
        // A null listener means the button only closes the dialog.
        builder.setNeutralButton(R.string.close_no_access_dialog_text, null);
        builder.create();
        builder.show();
    }


    /**
     * Method to show invite friends dialog layout
     * @param friendsCount
     * @param specialStatusUrl
     */
    public static void showDialogInviteFriends(final Activity activity, int friendsCount, String specialStatusUrl){

        builder = new AlertDialog.Builder(activity);

        // Any friendsCount other than -1 gives the invite variant with the count shown.
        View dialogView = createInviteFriendsDialogView(activity, friendsCount, specialStatusUrl);
        builder.setView(dialogView);

        builder.setNeutralButton(R.string.remained_later, null);

        builder.setPositiveButton(R.string.invite_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Sends the invitation text as plain text through a system chooser titled with
                // invite_friends_text, so the user can pick any app that handles ACTION_SEND.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.invite_friends_invitation_text));
                activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.invite_friends_text)));
            }
        });
        builder.create();
        builder.show();
    }


    /**
     * Method to show dialog after unlocking an achievement
     * @param activity
     * @param specialStatusUrl
     */
    public static void showDialogAchieveUnlocked(final Activity activity, String specialStatusUrl){

        builder = new AlertDialog.Builder(activity);
        // -1 is the value createInviteFriendsDialogView reads as the congratulations variant,
        // which hides both count views.
        View dialogView = createInviteFriendsDialogView(activity, -1, specialStatusUrl);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.invite_friends_congrats_button_text, null);
        builder.create();
        builder.show();
    }


    /**
     * Method to create layout for congrats dialog and for "invite friends" dialog
     * @param context
     * @param friendsCount
     * @param statusUrl
     */
    private static View createInviteFriendsDialogView(final Context context, int friendsCount, String statusUrl){

        // Inflated with no parent, so the root's layout params from the XML are not applied; the
        // caller hands the returned view to the builder as its content.
        View rootView = LayoutInflater.from(context).inflate(R.layout.invite_friends_dialog_layout, null);

        // getting views from layout
        TextView dialogTitleTextView = (TextView) rootView.findViewById(R.id.invite_friends_dialog_layout_title_text_view);
        TextView dialogSubtitleTextView = (TextView) rootView.findViewById(R.id.invite_friends_dialog_layout_subtitle_text_view);
        TextView inviterFriendsCountText = (TextView) rootView.findViewById(R.id.invite_friends_dialog_layout_friends_invited_count_text_view);
        TextView friendsCountText = (TextView) rootView.findViewById(R.id.invite_friends_dialog_layout_friends_count_text_view);
        SelectableImageView statusAvatarImageView = (SelectableImageView) rootView.findViewById(R.id.invite_friends_dialog_layout_avatar_image_view);
        ImageView specialStatusUrlImageView = (ImageView) rootView.findViewById(R.id.invite_friends_dialog_layout_status_image_view);

        // getting typefaces
        Typeface medium = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_MEDIUM);
        Typeface regular = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);

        // applying typefaces to views
        dialogTitleTextView.setTypeface(medium);
        dialogSubtitleTextView.setTypeface(regular);
        inviterFriendsCountText.setTypeface(regular);
        friendsCountText.setTypeface(regular);

        // Only exactly -1 selects the congratulations texts; for example, 0 still shows the invite
        // texts with "0" as the count, and 3 shows "3".
        boolean isInviteFriendsDialog = (friendsCount != -1);

        // logic for showing friends count text view
        if (isInviteFriendsDialog){
            dialogTitleTextView.setText(R.string.invite_friends_text);
            dialogSubtitleTextView.setText(R.string.invite_friends_dialog_subtitle);
            inviterFriendsCountText.setText(String.valueOf(friendsCount));
            inviterFriendsCountText.setVisibility(View.VISIBLE);
            friendsCountText.setVisibility(View.VISIBLE);
        } else {
            dialogTitleTextView.setText(R.string.invite_friends_congrats_title);
            dialogSubtitleTextView.setText(R.string.invite_friends_congrats_subtitle);
            inviterFriendsCountText.setVisibility(View.GONE);
            friendsCountText.setVisibility(View.GONE);
        }

        // logic for showing status on the users avatar
        if (statusUrl == null){
            // A null statusUrl hides the status image; otherwise it is made visible before the
            // avatar loader below runs.
            specialStatusUrlImageView.setVisibility(View.GONE);
        } else {
            specialStatusUrlImageView.setVisibility(View.VISIBLE);
        }

        // loading and applying avatar via image loader
        new UserAvatarImageLoader(statusAvatarImageView, statusUrl, specialStatusUrlImageView);

        // The avatar loader built above is not stored, so only its construction is relied on; it
        // is given statusUrl even when that value is null.
        return rootView;
    }


    /**
     * Passes the caller's simple class name as "parent_activity" and the chosen source as "type"
     * in the extras, then picks the start mode from the caller's class.
     */
    private static void startPhotoCreation(Activity activity, int selectedType){

        Intent intent = new Intent(activity, PhotoCreateActivity.class);
        Bundle extras = new Bundle();
        extras.putString("parent_activity", activity.getClass().getSimpleName());
        extras.putInt("type", selectedType); // 0 - other resources   1 - camera
        intent.putExtras(extras);

        // Callers are matched by simple class name, ignoring case, so a subclass with a different
        // name falls through to the plain start and gets no result.
        if (activity.getClass().getSimpleName().equalsIgnoreCase(PostViewFragmentActivity.class.getSimpleName())) {

            // PostViewFragmentActivity gets the created photo back in its onActivityResult under
            // request code 501.
            activity.startActivityForResult(intent, 501);

        } else if (activity.getClass().getSimpleName().equalsIgnoreCase(ProfileActivity.class.getSimpleName())) {

            activity.startActivityForResult(intent, ProfileActivity.CHANGE_AVATAR_REQUEST);

        } else {
            // Any other caller starts the creator without waiting for a result.
            activity.startActivity(intent);
        }
    }

}
