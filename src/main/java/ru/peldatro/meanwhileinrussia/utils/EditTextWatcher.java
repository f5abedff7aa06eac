/*
 * Watches an EditText: if it was given reply text, editing the field back to exactly that text
 * clears it, and whenever the field becomes empty, focus is dropped and the soft keyboard is
 * hidden.
 */
package ru.peldatro.meanwhileinrussia.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;

/*
* EditTextWatcher
*
* Listener to check changes in EditText
* and to control its content
*/
public class EditTextWatcher implements TextWatcher {

    EditText mEditText;

    String mAnsweredToUser;


    public EditTextWatcher(EditText tb){
        mEditText = tb;
    }

    public EditTextWatcher(EditText tb, String answeredToUser){
        mEditText = tb;
        mAnsweredToUser = answeredToUser;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        if (mAnsweredToUser != null){
            String editTextContent = String.valueOf(charSequence);
            // Clearing the field here calls onTextChanged again with empty text, so on that second
            // call the empty-field branch below hides the keyboard.
            if(editTextContent.equals(mAnsweredToUser)){
                mEditText.setText("");
            }
        }

        // hide the keyboard once the field is empty
        if (charSequence.length() == 0) {
            mEditText.clearFocus();
            mEditText.getRootView().clearFocus();

            // Uses the application instance's service and the field's window token, so no Activity
            // reference is needed.
            InputMethodManager imm = (InputMethodManager)MeanwhileInRussia.getInstance().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {


    }
}
