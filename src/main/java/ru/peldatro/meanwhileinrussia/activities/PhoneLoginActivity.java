/*
 * Signs a user in by phone in two steps: a number typed into a masked field is sent to the server,
 * then the four-character SMS code is sent back with that number. PhoneNumberTextWatcher keeps the
 * "+7 (---) --- -- --" mask in place, and stripNumberFormatting turns the field into the number
 * sent. Once the server accepts the number, the screen switches to the code field and listens for
 * a local "broadcast_sms_code" broadcast that fills in the code and submits it. A returned User is
 * stored in UserProfile and saved before TabActivity starts; one reused ProgressDialog covers both
 * requests.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.network.requests.SendPhoneNumberRequest;
import ru.peldatro.meanwhileinrussia.network.requests.SendSmsCodeRequest;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class PhoneLoginActivity extends BaseMeanwhileActivity {

    private static final String TAG = PhoneLoginActivity.class.getSimpleName();
    public static final int REQUEST_CODE_PHONE_LOGIN_BACK_PRESSED = 201;

    private EditText mNumberEditText;
    private EditText mCodeEditText;
    private TextView mExampleTextView;
    /**
     * Last code read from the code field by isCodeValid or received by broadcast; sendCode submits
     * it.
     */
    private String mCode;
    /**
     * Set by sendNumber from the stripped field and sent with the code, so a code request uses the
     * number from the last number request.
     */
    private String mPhoneNumber;

    private ProgressDialog mProgressDialog;
    /**
     * setCode must run before sendCode: sendCode's isCodeValid re-reads mCode from the code field,
     * so the field has to hold the received code first, or an empty field would overwrite it and
     * the code would be refused.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("sms_code")) {
                mCode = intent.getStringExtra("sms_code");
                setCode();
                sendCode();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_login);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        createUi();
        // Runs after createUi so the field and its watcher exist; a prefilled number replaces the
        // whole text (start 0), which the watcher leaves unformatted.
        getUsersNumber();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_phone_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean myResult;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            myResult = true;
        } else {
            if (id == R.id.menu_phone_login_send) {
                // A valid code in the code field takes priority; otherwise the number is submitted
                // if it passes the global number check, else the number field shows an error.
                if (isCodeValid()) {
                    sendCode();
                } else if (isPhoneNumber()) {
                    sendNumber();
                } else {
                    mNumberEditText.setError(getString(R.string.number_error));
                }
            }
            // Send is still passed to the superclass, and its return value becomes this method's
            // result.
            myResult = super.onOptionsItemSelected(item);
        }

        return myResult;
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK even when the user leaves by back or by the Up arrow,
        // which calls this method.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The receiver is only registered once a number is accepted; LocalBroadcastManager ignores
        // removing a receiver it does not hold.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        // A request still running would leave its dialog's window behind the destroyed screen.
        showProgress(false, 0);
        super.onDestroy();
    }

    private void createUi() {
        mNumberEditText = (EditText) findViewById(R.id.activity_phone_login_edit_text);
        mCodeEditText = (EditText) findViewById(R.id.activity_phone_login_code_edit_text);
        mExampleTextView = (TextView) findViewById(R.id.activity_phone_login_text_view);

        final Typeface robotoRegular = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);

        mNumberEditText.setTypeface(robotoRegular);
        mCodeEditText.setTypeface(robotoRegular);
        mExampleTextView.setTypeface(robotoRegular);

        // On the first tap the field is replaced by the mask with the cursor at 4, the first digit
        // slot after "+7 (". That whole-text set reaches the watcher with start 0 and is left
        // alone, and the listener removes itself so later taps keep typed digits.
        mNumberEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.requestFocus();
                mNumberEditText.setText("+7 (---) --- -- --");
                mNumberEditText.setSelection(4);
                mNumberEditText.setClickable(false);
                mNumberEditText.setTextIsSelectable(false);
                mNumberEditText.setOnClickListener(null);
            }
        });

        mNumberEditText.addTextChangedListener(new PhoneNumberTextWatcher());
    }

    private void getUsersNumber() {
        final TelephonyManager tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        final String phoneNumber = tMgr.getLine1Number();
        // getLine1Number can return null or an empty string when the number is unknown; the field
        // is then left as laid out.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            mNumberEditText.setText(phoneNumber);
        }
    }

    private boolean isPhoneNumber() {
        final String number = stripNumberFormatting();
        return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    private boolean isCodeValid() {
        mCode = mCodeEditText.getText().toString();
        // Exactly four characters pass, so "123" and "12345" fail; as a side effect the field's
        // text replaces mCode.
        return !mCode.isEmpty() && mCode.length() == 4;
    }

    private void setCode() {
        // Swaps the number field for the code field and the hint text; mCode, when set, fills the
        // code field.
        mNumberEditText.setVisibility(View.GONE);

        mCodeEditText.setVisibility(View.VISIBLE);
        if (mCode != null && !mCode.isEmpty()) {
            mCodeEditText.setText(mCode);
        }
        mExampleTextView.setText(R.string.code_example);
    }

    private void sendNumber() {
        showProgress(true, R.string.wait);
        hideKeyboard();
        // Stored for sendCode, which sends the code together with this number.
        mPhoneNumber = stripNumberFormatting();
        getSpiceManager().execute(new SendPhoneNumberRequest(mPhoneNumber), new RequestListener<Boolean>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showProgress(false, 0);
                showSendPhoneError();
                Utils.logError(TAG, "SendPhoneNumberRequest with error " + spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(Boolean result) {
                showProgress(false, 0);
                // Only true moves on to the code step and starts listening for the SMS broadcast;
                // false is logged and shown like a failed request.
                if (result) {
                    setCode();
                    registerReceiverForSmsCode();
                    Utils.showSnackBar(mNumberEditText, R.string.send_phone_number_success);
                } else {
                    Utils.logError(TAG, "SendPhoneNumberRequest ended with not HTTP_NO_CONTENT response");
                    showSendPhoneError();
                }
            }
        });
    }

    private void sendCode() {
        // Rechecks the field, so a broadcast code and a menu tap go through the same
        // four-character rule.
        if (!isCodeValid()) {
            mCodeEditText.setError(getString(R.string.code_error));
        } else {
            showProgress(true, R.string.auth_in_progress);
            getSpiceManager().execute(new SendSmsCodeRequest(mCode, mPhoneNumber), new RequestListener<User>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    showProgress(false, 0);
                    showSendCodeError();
                }

                @Override
                public void onRequestSuccess(final User response) {
                    showProgress(false, 0);
                    if (response != null) {
                        // The server's id, name, token and avatar URL are copied into the
                        // UserProfile singleton and persisted before the next screen starts.
                        final UserProfile userProfile = UserProfile.getInstance();
                        userProfile.setID(response.getId());
                        userProfile.setName(response.getName());
                        userProfile.setAccessToken(response.getToken());
                        userProfile.setImageUrl(response.getAvatarUrl());
                        userProfile.saveData(PhoneLoginActivity.this);
                        startNextActivity();
                    } else {
                        showSendCodeError();
                    }
                }
            });
        }
    }

    private void startNextActivity() {
        final Intent mainTabActivity = new Intent(this, TabActivity.class);
        startActivity(mainTabActivity);
        // finish removes the login screen from the back stack, so back from the tab screen does
        // not return here.
        finish();
    }

    private void showSendPhoneError() {
        Utils.showSnackBar(mNumberEditText, R.string.send_phone_number_error);
    }

    private void showSendCodeError() {
        Utils.showSnackBar(mCodeEditText, R.string.send_code_error);
    }

    private void showProgress(boolean show, int messageStringResource) {
        // The dialog is created on first show and reused; hiding before any dialog exists does
        // nothing, and the message resource is read only when showing, so callers pass 0 to hide.
        if (show && mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        if (show) {
            mProgressDialog.setTitle(null);
            mProgressDialog.setMessage(getString(messageStringResource));
            mProgressDialog.show();
        } else if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void hideKeyboard() {
        // The soft keyboard is hidden through the focused view's window token; with no focused
        // view it stays open.
        final View view = this.getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private String stripNumberFormatting() {
        String number = mNumberEditText.getText().toString();
        // A leading "+" removes every "+", and parentheses and spaces go too, while '-'
        // placeholders stay. Example: "+7 (999) 123 45 67" gives "79991234567".
        if (number.startsWith("+")) {
            number = number.replace("+", "");
        }
        number = number.replace(")", "");
        number = number.replace("(", "");
        number = number.replace(" ", "");
        return number;
    }

    private void registerReceiverForSmsCode() {
        // Dropped first, so a number sent again leaves one registration and an SMS submits once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("broadcast_sms_code"));
    }

    /**
     * Keeps the mask "+7 (---) --- -- --", with digit slots at 4-6, 9-11, 13-14 and 16-17, while
     * the user types. Each change it makes calls setText, which re-enters the watcher with start
     * 0; the start != 0 checks skip those calls and any whole-text replacement, which keeps the
     * watcher from recursing.
     */
    private class PhoneNumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            if (start != 0) {
                // A deletion (more characters removed than added) starting at index 1 to 4, inside
                // "+7 (" or at the first digit slot, resets the text to its pre-change content and
                // puts the cursor at 4.
                if (count > after && start <= 4) {
                    mNumberEditText.setText(String.valueOf(s));
                    mNumberEditText.setSelection(4);
                }
            }
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            String string = String.valueOf(s);
            if (start != 0) {
                // A typed digit lands in front of the next '-', so dropping the first '-' keeps
                // the length. Example: '9' typed at 4 into the empty mask gives "+7 (9--) --- --
                // --" with the cursor at 5.
                if (count > before) {
                    int newSelectionIndex = start + 1;
                    string = string.replaceFirst("-", "");
                    mNumberEditText.setText(string);
                    // After the last digit of a group the cursor jumps over the separator: start 6
                    // completes "(999" and jumps past ") " to 9, while starts 11 and 14 skip one
                    // space, to 13 and 16.
                    if (start == 6) {
                        newSelectionIndex = 9;
                    } else if (start == 11 || start == 14) {
                        newSelectionIndex = start + 2;
                    }
                    mNumberEditText.setSelection(newSelectionIndex);
                } else if (count < before) {
                    // Backspace over the space after ')' (start 8) writes ") " in place of the
                    // remaining ')', so the text is unchanged and the cursor moves to 7, before
                    // ')'.
                    if (start == 8) {
                        final String first = string.substring(0, start - 1);
                        final String second = string.substring(start);
                        string = first + ") " + second;
                        mNumberEditText.setText(string);
                        mNumberEditText.setSelection(7);
                    } else if (start == 15 || start == 12) {
                        final String first = string.substring(0, start - 1);
                        final String second = string.substring(start);
                        string = first + "- " + second;
                        mNumberEditText.setText(string);
                        mNumberEditText.setSelection(start - 1);
                    } else if (start >= 4) {
                        final String first = string.substring(0, start);
                        final String second = string.substring(start);
                        string = first + "-" + second;
                        mNumberEditText.setText(string);
                        mNumberEditText.setSelection(start);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    }

}
