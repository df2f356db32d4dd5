/*
 * The switch's state is read once when the screen opens, and every change is written back at once
 * with commit. If initMainLayot fails, setup stops before any view is touched.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.telegram.messenger.R;

/**
 * The daily-reminder switch, stored as "show_daliy_noti" ("yes" or "no") in the default
 * preferences that ReminderServiceOpenApp reads.
 */
public class Settings extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.settings);
        if (!initMainLayot())
            return;
        findViewById(R.id.ll_footer).setVisibility(View.GONE);
        disableMenu(R.id.ll_menu_showSettings);
        setFont(R.id.txt_settings, R.id.cb_daily_noti);

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox cb_daily_noti = (CheckBox) findViewById(R.id.cb_daily_noti);
        // An unset preference shows the reminder, as ReminderServiceOpenApp reads it.
        cb_daily_noti.setChecked(!sharedPrefs.getString("show_daliy_noti", "").equals("no"));
        cb_daily_noti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the stored value is in place before the listener
                // returns.
                sharedPrefs.edit().putString("show_daliy_noti", isChecked ? "yes" : "no").commit();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event, "backEnable");
    }
}
