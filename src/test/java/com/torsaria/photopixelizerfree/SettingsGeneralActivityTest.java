/*
 * Drives SettingsGeneralActivity, the package's only launcher activity, through its preference
 * screen under Robolectric. Summaries must show the current values, and typed values must reach
 * the "Pixelate" preferences once the activity pauses. The settings singleton is cleared first, so
 * each test starts from the defaults 25 and 20.
 */
package com.torsaria.photopixelizerfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralActivityTest {

  private ActivityController<SettingsGeneralActivity> controller;

  @Before
  public void openFromLauncher() throws Exception {
    Field instance = PixelateSettings.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);

    Context context = RuntimeEnvironment.getApplication();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(context.getPackageName());
    // The query checks that the manifest declares exactly one launcher activity, and that it is
    // this one.
    List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
    assertEquals(1, found.size());
    assertEquals(SettingsGeneralActivity.class.getName(), found.get(0).activityInfo.name);
    // setup() carries the activity through creation to resume, launched with the same launcher
    // intent.
    controller = Robolectric.buildActivity(SettingsGeneralActivity.class, launcher).setup();
  }

  @SuppressWarnings("deprecation")
  private EditTextPreference type(int position, String text) {
    PreferenceScreen screen = controller.get().getPreferenceScreen();
    // The same index is used to click the item, which opens its edit dialog, and to fetch the
    // preference.
    screen.onItemClick(null, null, position, 0);
    EditTextPreference pref = (EditTextPreference) screen.getPreference(position);
    pref.getEditText().setText(text);
    ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Running pending main-looper work lets change listeners and summary updates finish before the
    // caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
    return pref;
  }

  private SharedPreferences saved() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("Pixelate", Context.MODE_PRIVATE);
  }

  @Test
  public void showsValuesAndSavesTypedOnesOnLeaving() {
    PreferenceScreen screen = controller.get().getPreferenceScreen();
    assertEquals("Size of the pixel blocks (current value: 25)", screen.getPreference(0).getSummary());
    assertEquals("Radius of the blur (current value: 20)", screen.getPreference(1).getSummary());

    assertEquals("Size of the pixel blocks (current value: 12)", type(0, "12").getSummary());
    type(1, "7");
    // Pausing is what writes the settings out.
    controller.pause();
    assertEquals(12, saved().getInt("pixelSize", 0));
    assertEquals(7, saved().getInt("blurRadius", 0));
  }

  @Test
  public void emptyPixelSizeSkipsBothAndStillSaves() {
    type(0, "");
    type(1, "7");
    controller.pause();
    // The fallback 0 in getInt means a stored 25 proves the save ran. Blur stays 20 even though 7
    // was typed, because an empty pixel size skips both values.
    assertEquals(25, saved().getInt("pixelSize", 0));
    assertEquals(20, saved().getInt("blurRadius", 0));
  }
}
