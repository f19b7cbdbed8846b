/*
 * Lets the user turn notifications on or off with a toggle whose state is stored in shared
 * preferences under "toggleButtonState" as "on" or "off". Turning it on schedules the alarm
 * through CommonStuff, and turning it off cancels it. Both the toggle and the cancel button are
 * routed through the same onClick, which dismisses the dialog.
 */
package com.telnonix.whatsappfacts.settings_button;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telnonix.whatsappfacts.CommonStuff;
import com.telnonix.whatsappfacts.R;

public class Settings extends DialogFragment implements View.OnClickListener {

    ToggleButton toggleButton;
    Button cancel;
    CommonStuff commonStuff;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Delegates to the default dialog; the content comes from onCreateView.
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // Preferences are read and written through a CommonStuff built with the "temp" argument.
        commonStuff = new CommonStuff(getActivity(), "temp");

        toggleButton = v.findViewById(R.id.toggleButton);
        cancel = v.findViewById(R.id.cancel__btn_of_service_dialog);

        // Only a stored "on" checks the toggle; "off" or a missing key, read as "default", leaves
        // it unchecked.
        String s = commonStuff.getFromSharedPreferences("toggleButtonState", "default");
        if (s.equals("on")) {
            toggleButton.setChecked(true);
        }

        toggleButton.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {

        // Either view lands here, so a cancel click also runs whichever branch matches the
        // toggle's current state.
        if (toggleButton.isChecked()) {
            String s = commonStuff.getFromSharedPreferences("toggleButtonState", "default");
            // Skips scheduling and the toast when the stored state is already "on".
            if (!s.equals("on")) {
                commonStuff.alarmMangerSetup();
                Toast.makeText(getActivity(), "Notifications are Enabled", Toast.LENGTH_SHORT).show();
            }
            commonStuff.saveToSharedPreferences("toggleButtonState", "on");
            dismiss();
        }
        if (!toggleButton.isChecked()) {
            commonStuff.alarmManagerCancle();
            commonStuff.saveToSharedPreferences("toggleButtonState", "off");
            dismiss();
            Toast.makeText(getActivity(), "Notifications are Disabled", Toast.LENGTH_SHORT).show();
        }
        if (v.getId() == R.id.cancel__btn_of_service_dialog) {
            dismiss();
        }
    }
}
