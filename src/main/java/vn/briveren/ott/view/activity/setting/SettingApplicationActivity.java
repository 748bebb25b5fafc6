/*
 * Lets the user turn notification sound and vibration on or off and pick the app language. The two
 * switches read their starting state from AppPrefManager and write every change straight back.
 * Picking a language stores its code under the "language" key and refreshes the label through
 * updateLanguageSettingUI. When the locale change applies, it also restarts HomeActivity so
 * screens pick up the new resources.
 */
package vn.briveren.ott.view.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.OnItemSelected;
import vn.briveren.ott.utils.dialog.SingleChoiceDialog;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.activity.HomeActivity;

public class SettingApplicationActivity extends BaseActivity {
    /**
     * Language codes stored under the "language" preference and passed to the locale change.
     */
    public static final String LANGUAGE_VIETNAMESE = "vi";
    public static final String LANGUAGE_ENGLISH = "en";
    private View mSound, mVibrate, mLanguage;
    private Switch mSoundSwitch, mVibrateSwitch;
    private TextView mLanguageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_setting_application);
        setTitle(R.string.setting_app);
        mSound = findViewById(R.id.setting_sound);
        mVibrate = findViewById(R.id.setting_vibrate);
        mLanguage = findViewById(R.id.setting_language);

        mSoundSwitch = (Switch) findViewById(R.id.setting_sound_check);
        mVibrateSwitch = (Switch) findViewById(R.id.setting_vibrate_check);
        mLanguageText = (TextView) findViewById(R.id.setting_language_check);
        // The starting state is set before the listeners are attached, so loading the stored value
        // causes no write-back or log line.
        mSoundSwitch.setChecked(AppPrefManager.getInstance().isSoundOn());
        mVibrateSwitch.setChecked(AppPrefManager.getInstance().isVibrate());
        mSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppLog.tagApp().e("CheckChange sound: " + checked);
                AppPrefManager.getInstance().setSound(checked);
            }
        });
        mVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppLog.tagApp().e("CheckChange vibrate: " + checked);
                AppPrefManager.getInstance().setVibrate(checked);
            }
        });

        // Sets the label before any click, from the stored language or a generic prompt.
        updateLanguageSettingUI();

        mLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog row order matters: index 0 is English and index 1 is Vietnamese, matching
                // the cases below.
                SingleChoiceDialog.init(new String[]{getString(R.string.language_english), getString(R.string.language_vietnamese)}, new OnItemSelected() {
                    @Override
                    public void onSelected(String item, int pos) {
                        switch (pos) {
                            case 0: {
                                // Acts only when no language is stored yet or the stored one
                                // differs, ignoring case, so picking the current language does
                                // nothing. The preference is written before
                                // updateLanguageSettingUI so the label reads the new value.
                                if (!AppPrefManager.getInstance().hasKey("language") || !LANGUAGE_ENGLISH.equalsIgnoreCase(AppPrefManager.getInstance().getString("language"))) {
                                    AppPrefManager.getInstance().setString("language", LANGUAGE_ENGLISH);
                                    updateLanguageSettingUI();
                                    // HomeActivity is started with FLAG_ACTIVITY_CLEAR_TOP only
                                    // when changeLocaleSetting returns true. Otherwise the choice
                                    // is stored and the label updated, but no screen is restarted.
                                    if (Utils.changeLocaleSetting(getApplicationContext(), LANGUAGE_ENGLISH)) {
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // Same steps as the English case, using the Vietnamese code.
                                if (!AppPrefManager.getInstance().hasKey("language") || !LANGUAGE_VIETNAMESE.equalsIgnoreCase(AppPrefManager.getInstance().getString("language"))) {
                                    AppPrefManager.getInstance().setString("language", LANGUAGE_VIETNAMESE);
                                    updateLanguageSettingUI();
                                    if (Utils.changeLocaleSetting(getApplicationContext(), LANGUAGE_VIETNAMESE)) {
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }).show(getSupportFragmentManager(), "language");
            }
        });

    }

    /**
     * Picks the label text. With no stored key it shows the generic language text. A stored "en"
     * or "vi", in any case, shows that language's name, and any other stored value shows the
     * select-language prompt. The device language is only the default passed to getString.
     */
    public void updateLanguageSettingUI() {
        if (AppPrefManager.getInstance().hasKey("language")) {
            String language = AppPrefManager.getInstance().getString("language", Locale.getDefault().getLanguage());
            if (LANGUAGE_ENGLISH.equalsIgnoreCase(language)) {
                mLanguageText.setText(getString(R.string.language_english));
            } else if (LANGUAGE_VIETNAMESE.equalsIgnoreCase(language)) {
                mLanguageText.setText(getString(R.string.language_vietnamese));
            } else {
                mLanguageText.setText(getString(R.string.select_language));
            }
        } else {
            mLanguageText.setText(getString(R.string.language));
        }
    }
}
