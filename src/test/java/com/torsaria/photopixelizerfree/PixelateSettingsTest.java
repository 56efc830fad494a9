/*
 * Tests PixelateSettings under Robolectric against the same "Pixelate" shared preferences it reads
 * and writes. The tests cover loading stored values, the DCIM fallback folder, removal of foreign
 * keys on save, and how nextFilePath builds names. The static singleton field is cleared before
 * each test, so every getInstance(context) reads the preferences afresh.
 */
package com.torsaria.photopixelizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PixelateSettingsTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private Context context = RuntimeEnvironment.getApplication();
  /**
   * The test seeds this store before the singleton is built, so getInstance(context) picks the
   * values up.
   */
  private SharedPreferences prefs = context.getSharedPreferences("Pixelate", Context.MODE_PRIVATE);

  @Before
  public void resetInstance() throws Exception {
    // Without this reset, the instance built by an earlier test would survive, and newly stored
    // values would never be loaded.
    Field instance = PixelateSettings.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  @Test
  public void loadsStoredValuesOnce() {
    // Before any instance exists, a null context yields null. Once built, a null context returns
    // the cached object, as checked below.
    assertNull(PixelateSettings.getInstance(null));
    // commit() writes synchronously, so both values are stored before the settings load them.
    prefs.edit().putInt("pixelSize", 9).putString("imgStoragePath", "/pics/").commit();
    PixelateSettings s = PixelateSettings.getInstance(context);
    assertEquals(9, s.pixelSize);
    assertEquals("/pics/", s.storagePath);
    assertSame(s, PixelateSettings.getInstance(null));
  }

  @Test
  public void missingStoragePathFallsBackToDcimPixelate() {
    String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    String path = PixelateSettings.getInstance(context).storagePath;
    assertEquals(dcim + "/Pixelate/", path);
    // Falling back also creates the folder, not just the path string.
    assertTrue(new File(path).isDirectory());
  }

  @Test
  public void saveLeavesOnlyItsOwnKeys() {
    // A foreign key is planted to show that save drops it: afterwards the store holds exactly the
    // six keys written by settings.
    prefs.edit().putString("stale", "x").commit();
    PixelateSettings.getInstance(context).save(context);
    assertEquals(new HashSet<String>(Arrays.asList("firstStart", "addPicturesToGallery", "pixelSize",
        "blurRadius", "imgStoragePath", "imgStorageFn")), prefs.getAll().keySet());
  }

  private String next(String pattern, boolean dirOnly) {
    PixelateSettings s = PixelateSettings.getInstance(context);
    // No trailing slash is given here, yet the expected results contain "/out/", so nextFilePath
    // adds the separator itself.
    s.storagePath = tmp.getRoot() + "/out";
    s.fileNamePattern = pattern;
    return s.nextFilePath("jpg", dirOnly);
  }

  @Test
  public void nextFileNameIsTheFirstFree() throws Exception {
    String dir = tmp.getRoot() + "/out/";
    assertEquals(dir + "img000000.jpg", next("img@COUNTER", false));
    new File(dir + "img000000.jpg").createNewFile();
    assertEquals(dir + "img000001.jpg", next("img@COUNTER", false));
    assertEquals(dir + "img.jpg", next("img", false));
    new File(dir + "img.jpg").createNewFile();
    // "img.jpg" is now taken and img000000.jpg already exists, so the first free counter name is
    // img000001.jpg.
    assertEquals(dir + "img000001.jpg", next("img", false));
  }

  @Test
  public void dateFieldsExpandAndDirOnlyGivesTheFolder() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
    String before = format.format(new Date());
    String name = new File(next("@y-@m-@d_@H@M@S", false)).getName();
    String after = format.format(new Date());
    // The clock may cross a second boundary during the call, so either timestamp is accepted.
    assertTrue(name, name.equals(before + ".jpg") || name.equals(after + ".jpg"));
    assertEquals(tmp.getRoot() + "/out/", next("img", true));
  }
}
