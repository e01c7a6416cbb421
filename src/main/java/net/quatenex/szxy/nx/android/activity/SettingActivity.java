/*
 * Settings screen backed by an XML preference layout, covering new-message sound, vibration, a
 * volume seek bar and cache cleaning. In onCreate each check box is loaded from PreferenceModel
 * with a default value and registered with this activity as its change listener. Each later toggle
 * is written straight back to PreferenceModel under the preference's own key.
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.view.SeekBarPreference;

/**
 * 设置页面
 * 
 * 
 */
public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    /**
     * 声音checkbox
     */
    private CheckBoxPreference soundCheckBoxPre;

    /**
     * 震动checkbox
     */
    private CheckBoxPreference shakeCheckBoxPre;

    /**
     * 声音大小seekBar
     */
    private SeekBarPreference seekBarPreference;

    /**
     * 缓存清理 checkbox
     */
    private CheckBoxPreference cacheCleanCheckBoxPre;

    private PreferenceModel preferenceModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // 去除应用名称栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.layout.setting);

        preferenceModel = PreferenceModel.instance(this);

        soundCheckBoxPre = (CheckBoxPreference) findPreference("new_msg_sound");
        soundCheckBoxPre.setOnPreferenceChangeListener(this);
        // Each check box is read under the same key the XML uses, so onPreferenceChange can save
        // by preference.getKey(). Sound defaults to on; shake and cache cleaning default to off.
        soundCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties(
                "new_msg_sound", true, Types.BOOLEAN));

        shakeCheckBoxPre = (CheckBoxPreference) findPreference("new_msg_shake");
        shakeCheckBoxPre.setOnPreferenceChangeListener(this);
        shakeCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties(
                "new_msg_shake", false, Types.BOOLEAN));

        seekBarPreference = (SeekBarPreference) findPreference("new_msg_speed");
        // The seek bar gets no change listener here; it only receives this activity as its
        // context.
        seekBarPreference.setContext(this);

        cacheCleanCheckBoxPre = (CheckBoxPreference) findPreference("cache_clean");
        cacheCleanCheckBoxPre.setOnPreferenceChangeListener(this);
        cacheCleanCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties(
                "cache_clean", false, Types.BOOLEAN));

    }

    /**
     * Registered only on the three check boxes, so the casts to CheckBoxPreference and Boolean
     * hold. It stores the new value as a BOOLEAN under the preference key, and returning true lets
     * the framework apply the change.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // 设置界面修改，更新存储数据
        ((CheckBoxPreference) preference).setChecked(((Boolean) newValue).booleanValue());
        preferenceModel.saveSystemProperties(preference.getKey(), newValue, Types.BOOLEAN);
        return true;
    }
}
