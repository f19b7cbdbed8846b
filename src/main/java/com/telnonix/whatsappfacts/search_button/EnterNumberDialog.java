/*
 * Asks for a fact number and jumps to that fact. Jump validates the text: on empty or out-of-range
 * input it shows an animated message, and on valid input it dismisses the dialog, selects tab 0 of
 * MainActivity.pager, and moves All.viewPager to the zero-based page. Cancel only dismisses.
 */
package com.telnonix.whatsappfacts.search_button;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnonix.whatsappfacts.R;
import com.telnonix.whatsappfacts.fragment_all.All;
import com.telnonix.whatsappfacts.main.MainActivity;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class EnterNumberDialog extends DialogFragment implements View.OnClickListener {

    Button jump_button, jump_cancel;
    TextView textView_wrong;
    EditText editText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.enter_number, container, false);

        // Only the two buttons can close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle("Jump To");

        jump_button = v.findViewById(R.id.jump_button);
        editText = v.findViewById(R.id.jump_edit_text);
        textView_wrong = v.findViewById(R.id.wrong_entry);
        jump_cancel = v.findViewById(R.id.jump_cancel_button);

        jump_cancel.setOnClickListener(this);
        jump_button.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.jump_button:
                // matches("") is true only for empty text; whitespace-only input goes on to
                // parsing, fails, and becomes 0.
                if (editText.getText().toString().matches("")) {
                    textView_wrong.setVisibility(View.VISIBLE);
                    textView_wrong.setText("No number was entered.");

                    YoYo.with(Techniques.BounceInRight).playOn(textView_wrong);
                } else {
                    int move_pos;
                    try {
                        move_pos = Integer.parseInt(editText.getText().toString());
                    } catch (NumberFormatException e) {
                        // Too large or not a number: treated as out of range
                        move_pos = 0;
                    }
                    // Accepts 1 to 11984 inclusive; for example, 1 maps to page 0 and 11984 to
                    // page 11983, while the fallback 0 from a failed parse lands in the error
                    // branch.
                    if (move_pos <= 11984 && move_pos > 0) {
                        textView_wrong.setVisibility(View.GONE);
                        getDialog().dismiss();
                        // Tab 0 is selected before the inner pager is moved to the target page.
                        MainActivity.pager.setCurrentItem(0, true);
                        All.viewPager.setCurrentItem(move_pos - 1, true);
                    } else {
                        textView_wrong.setVisibility(View.VISIBLE);
                        textView_wrong.setText("Sorry, The number you entered is out of Specified range.");
                        YoYo.with(Techniques.BounceInLeft).playOn(textView_wrong);
                    }
                }
                break;
            case R.id.jump_cancel_button:
                getDialog().dismiss();
        }

    }
}
