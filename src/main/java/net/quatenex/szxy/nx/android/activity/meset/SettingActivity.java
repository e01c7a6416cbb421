/*
 * Builds the settings screen from a preference resource and binds the sound, vibration and
 * cache-clean checkboxes to values stored in PreferenceModel. Their initial states come from
 * stored values with defaults of on for sound and off for the other two, and this activity saves
 * each change through onPreferenceChange. The seek bar preference only receives the context.
 */
package net.quatenex.szxy.nx.android.activity.meset;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.view.SeekBarPreference;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private CheckBoxPreference soundCheckBoxPre;

    private CheckBoxPreference shakeCheckBoxPre;

    private SeekBarPreference seekBarPreference;

    private CheckBoxPreference cacheCleanCheckBoxPre;

    private PreferenceModel preferenceModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A window feature has to be requested before any content is added, so this comes before
        // super.onCreate and the resource load.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.layout.setting);


        preferenceModel = PreferenceModel.instance(this);

        soundCheckBoxPre = (CheckBoxPreference) this.findPreference("new_msg_sound");
        soundCheckBoxPre.setOnPreferenceChangeListener(this);
        // The stored value is returned as Object and cast to Boolean, matching the Types.BOOLEAN
        // tag it was read with.
        soundCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties("new_msg_sound", true, Types.BOOLEAN));

        shakeCheckBoxPre = (CheckBoxPreference) this.findPreference("new_msg_shake");
        shakeCheckBoxPre.setOnPreferenceChangeListener(this);
        shakeCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties("new_msg_shake", false, Types.BOOLEAN));

        seekBarPreference = (SeekBarPreference) this.findPreference("new_msg_speed");
        // Only the three checkboxes register this activity as a listener, so the cast in
        // onPreferenceChange only ever meets a CheckBoxPreference.
        seekBarPreference.setContext(this);

        cacheCleanCheckBoxPre = (CheckBoxPreference) this.findPreference("cache_clean");
        cacheCleanCheckBoxPre.setOnPreferenceChangeListener(this);
        cacheCleanCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties("cache_clean", false, Types.BOOLEAN));

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        ((CheckBoxPreference) preference).setChecked((Boolean) value);
        // The value is saved under the preference's own key, and returning true lets the framework
        // accept the change as well.
        preferenceModel.saveSystemProperties(preference.getKey(), value, Types.BOOLEAN);
        return true;
    }

}
