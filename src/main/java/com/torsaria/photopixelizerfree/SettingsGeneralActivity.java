/*
 * Shows a preference screen for the general settings and copies its values into the shared
 * PixelateSettings object. On create, the screen's number fields are filled from that object, and
 * a summary line showing the current value is built for each preference. While the screen is open,
 * that summary is rebuilt on every change. On pause, the edited numbers are read back into the
 * object and saved.
 */
package com.torsaria.photopixelizerfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.HashMap;
import java.util.Map;

public class SettingsGeneralActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
  
  private PixelateSettings settings = null;
  private Map<String, CharSequence> originalSummaries = null;
  
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    settings = PixelateSettings.getInstance(this);
    addPreferencesFromResource(R.xml.settingsgeneral);
    
    // The summaries from the layout are kept so that each rebuild starts from the original text
    // and does not pile up "(current value: …)" suffixes. Only top-level preferences of the screen
    // are recorded.
    originalSummaries = new HashMap<String, CharSequence>();
    for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
      originalSummaries.put(getPreferenceScreen().getPreference(i).getKey(), getPreferenceScreen().getPreference(i).getSummary());
    
    ((EditTextPreference)findPreference("pixelSize")).setText(String.valueOf(settings.pixelSize));
    ((EditTextPreference)findPreference("blurRadius")).setText(String.valueOf(settings.blurRadius));
    
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    // The listener is called by hand once per key to set the first summaries. A null
    // SharedPreferences is fine because the method never reads it.
    for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
      onSharedPreferenceChanged(null, getPreferenceScreen().getPreference(i).getKey());
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onPause() {
    super.onPause();
    
    try {
      // If a text is not a valid integer, parsing throws and the fields not yet assigned keep
      // their old values. pixelSize may already be updated when blurRadius fails.
      settings.pixelSize = Integer.parseInt(((EditTextPreference)this.findPreference("pixelSize")).getText());
      settings.blurRadius = Integer.parseInt(((EditTextPreference)this.findPreference("blurRadius")).getText());      
    } catch (Exception ex) {}
    settings.save(this);
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onDestroy() {
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key != null) {
      Preference pref = findPreference(key);
      // A key with no recorded summary gets only the suffix. For example, summary "Pixel size"
      // with text "25" becomes "Pixel size (current value: 25)".
      CharSequence originalSummary = originalSummaries.get(key);

      if (pref instanceof ListPreference) {
        ListPreference listPref = (ListPreference) pref;
        pref.setSummary(((originalSummary == null) ? "" : originalSummary+" ") + "(current value: "+listPref.getEntry()+")");
      } else if (pref instanceof EditTextPreference) {
        EditTextPreference editPref = (EditTextPreference) pref;
        pref.setSummary(((originalSummary == null) ? "" : originalSummary+" ") + "(current value: "+editPref.getText()+")");
      }
    }
  }
}
