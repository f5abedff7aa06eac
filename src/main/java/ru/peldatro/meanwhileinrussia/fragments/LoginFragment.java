/*
 * Login screen inside StartActivity, with three social sign-in buttons and a phone-login entry. A
 * tap checks connectivity, then creates the matching auth helper and passes this fragment as its
 * IUserActionComplete callback. onExecute then runs serverAuthorization, which sends the stored
 * social token to the app server. A returned user fills and saves UserProfile before the activity
 * moves on. Resume, destroy and activity results are passed to UserActions, and the fragment's own
 * spice manager is started in onStart and asked to stop in onStop.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PhoneLoginActivity;
import ru.peldatro.meanwhileinrussia.activities.StartActivity;
import ru.peldatro.meanwhileinrussia.auth.AuthException;
import ru.peldatro.meanwhileinrussia.auth.AuthFacebook;
import ru.peldatro.meanwhileinrussia.auth.AuthTwitter;
import ru.peldatro.meanwhileinrussia.auth.AuthVk;
import ru.peldatro.meanwhileinrussia.auth.IUserActionComplete;
import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.models.user.UserActions;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.network.MeanwhileSpiceService;
import ru.peldatro.meanwhileinrussia.network.requests.UserAuthRequest;
import ru.peldatro.meanwhileinrussia.utils.ConnectionUtils;
import ru.peldatro.meanwhileinrussia.utils.DialogUtils;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class LoginFragment extends Fragment implements View.OnClickListener, IUserActionComplete
{
	/**
	 * The cast in onAttach means this fragment can only be attached to a StartActivity; the
	 * success callback uses this reference to save data and move on.
	 */
	private StartActivity		mActivity;
	private ProgressDialog		mProgressDialog;
	/**
	 * This manager belongs to this fragment and runs only between onStart and onStop, separately
	 * from the one BaseFragment subclasses use.
	 */
	private SpiceManager		spiceManager	= new SpiceManager(MeanwhileSpiceService.class);

	private static final String	TAG				= LoginFragment.class.getSimpleName();

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		mActivity = (StartActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_login, null);

		createUI(view);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (UserActions.getInstance(getActivity()) != null)
			UserActions.getInstance(getActivity()).onResume(getActivity());

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (UserActions.getInstance(getActivity()) != null)
			UserActions.getInstance(getActivity()).onDestroy(getActivity());

		mActivity = null;
	}

	@Override
	public void onStart()
	{
		// Started before super.onStart, and in onStop asked to stop before super.onStop.
		spiceManager.start(getActivity());
		super.onStart();
	}

	@Override
	public void onStop()
	{
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results from the social sign-in screens and from phone login all go
		// to the auth helper first.
		if (UserActions.getInstance(getActivity()) != null)
			UserActions.getInstance(getActivity()).onActivityResult(getActivity(), requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View view)
	{
		// When offline, no auth helper is created; only the network error dialog is shown.
		if (!ConnectionUtils.isOnline(getActivity()))
		{
			DialogUtils.showNetworkErrorDialog(getActivity());
		}
		else
		{
			switch (view.getId())
			{
				case R.id.login_fragment_vk_view_group:
					Utils.logDebug(TAG, "start auth vk");
					// Each tap creates a new helper for its network. The same local variable is
					// reused by the branches below.
					UserActions user = new AuthVk(getActivity());
					try
					{
						user.authorization(this);
					}
					catch (Exception e)
					{
						Utils.showToast(R.string.error_auth_users_in_social_network);
					}
					break;

				case R.id.login_fragment_fb_view_group:
					Utils.logDebug(TAG, "click start facebook");
					user = new AuthFacebook(getActivity());
					try
					{
						user.authorization(this);
					}
					catch (Exception e)
					{
						Utils.showToast(R.string.error_auth_users_in_social_network);
					}
					break;

				case R.id.login_fragment_twitter_view_group:
					user = new AuthTwitter(getActivity());
					try
					{
						user.authorization(this);
					}
					catch (AuthException e)
					{
						Utils.showToast(R.string.error_auth_users_in_social_network);
					}
					break;

				case R.id.login_fragment_phone_view:
					final Intent phoneLoginIntent = new Intent(getActivity(), PhoneLoginActivity.class);
					// The result comes back through onActivityResult, which passes it to the auth
					// helper.
					startActivityForResult(phoneLoginIntent,
							PhoneLoginActivity.REQUEST_CODE_PHONE_LOGIN_BACK_PRESSED);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Callback from the auth helper once the social step is done; it hands off to the app-server
	 * login.
	 */
	@Override
	public void onExecute()
	{
		serverAuthorization();
	}

	private void createUI(final View view)
	{
		final ViewGroup loginVkButtonViewGroup = (ViewGroup) view.findViewById(R.id.login_fragment_vk_view_group);
		final ViewGroup loginFbButtonViewGroup = (ViewGroup) view.findViewById(R.id.login_fragment_fb_view_group);
		final ViewGroup loginTwitterButtonViewGroup = (ViewGroup) view.findViewById(R.id.login_fragment_twitter_view_group);
		final View loginPhoneNumberView = view.findViewById(R.id.login_fragment_phone_view);

		final TextView titleTextView = (TextView) view.findViewById(R.id.login_fragment_title_text_view);
		final TextView vkLeftTextView = (TextView) view.findViewById(R.id.login_fragment_vk_button_caption_left_text_view);
		final TextView fbLeftTextView = (TextView) view.findViewById(R.id.login_fragment_fb_button_caption_left_text_view);
		final TextView twitterLeftTextView = (TextView) view.findViewById(R.id.login_fragment_twitter_button_caption_left_text_view);
		final TextView vkRightTextView = (TextView) view.findViewById(R.id.login_fragment_vk_button_caption_right_text_view);
		final TextView fbRightTextView = (TextView) view.findViewById(R.id.login_fragment_fb_button_caption_right_text_view);
		final TextView twitterRightTextView = (TextView) view.findViewById(R.id.login_fragment_twitter_button_caption_right_text_view);
		final TextView phoneLoginTitleTextView = (TextView) view.findViewById(R.id.fragment_login_phone_login_title_text_view);
		final TextView phoneLoginSubTitleTextView = (TextView) view.findViewById(R.id.fragment_login_phone_login_subtitle_text_view);

		// The four entry views share this fragment as their listener, and onClick tells them apart
		// by view id.
		loginVkButtonViewGroup.setOnClickListener(this);
		loginFbButtonViewGroup.setOnClickListener(this);
		loginTwitterButtonViewGroup.setOnClickListener(this);
		loginPhoneNumberView.setOnClickListener(this);

		// Light is used for the title, regular for the left captions and the phone texts, and bold
		// for the right captions.
		final Typeface robotoLight = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_LIGHT);
		final Typeface robotoRegular = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);
		final Typeface robotoBold = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_BOLD);

		titleTextView.setTypeface(robotoLight);
		vkLeftTextView.setTypeface(robotoRegular);
		fbLeftTextView.setTypeface(robotoRegular);
		twitterLeftTextView.setTypeface(robotoRegular);
		vkRightTextView.setTypeface(robotoBold);
		fbRightTextView.setTypeface(robotoBold);
		twitterRightTextView.setTypeface(robotoBold);
		phoneLoginTitleTextView.setTypeface(robotoRegular);
		phoneLoginSubTitleTextView.setTypeface(robotoRegular);
	}

	/*
	 * авторизируемся на нашем сервере
	 */
	private void serverAuthorization()
	{
		showProgress();

		// Social types USER_FB, USER_TW and USER_VK map to "fb", "tw" and "vk". Any other type
		// leaves the prefix empty, so the request carries "=" followed by the token.
		String prefix = "";
		String token = UserProfile.getInstance().getSocialToken();

		switch (UserProfile.getInstance().getSocialType())
		{
			case UserProfile.USER_FB:
				prefix = "fb";
				break;

			case UserProfile.USER_TW:
				prefix = "tw";
				break;

			case UserProfile.USER_VK:
				prefix = "vk";
				break;
		}

		// For example, a social type of USER_VK with token "abc" gives "vk=abc".
		token = prefix + "=" + token;

		spiceManager.execute(new UserAuthRequest(token), new RequestListener<User>()
		{
			@Override
			public void onRequestSuccess(User user)
			{
				hideProgress();

				// A successful response with a null user is handled the same way as a request
				// failure.
				if (user != null)
				{
					final UserProfile profile = UserProfile.getInstance();
					profile.setID(user.getId());
					profile.setName(user.getName());
					profile.setAccessToken(user.getToken());
					profile.setImageUrl(user.getAvatarUrl());
					// The profile is saved before the next activity starts, so that activity can
					// read the stored id and access token.
					profile.saveData(mActivity);
					mActivity.startNextActivity();
				}
				else
				{
					showAuthError();
				}
			}

			@Override
			public void onRequestFailure(SpiceException spiceException)
			{
				hideProgress();
				showAuthError();
			}
		});
	}

	private void showProgress()
	{
		// The reference is cleared first, so when no activity is attached, hideProgress finds null
		// and does nothing.
		mProgressDialog = null;
		if (getActivity() != null)
		{
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getActivity().getString(R.string.auth_in_progress));
			mProgressDialog.show();
		}
	}

	private void hideProgress()
	{
		// Does nothing if no dialog was created or it has already been closed.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	private void showAuthError()
	{
		// Both failure paths end here, the null user and the failed request, and each also clears
		// the UserProfile data.
		Utils.showToast(R.string.error_auth_in_social_network);
		UserProfile.getInstance().clearData();
	}
}
