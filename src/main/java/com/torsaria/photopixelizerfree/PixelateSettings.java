/*
 * Holds the app's pixelation, blur and output-file settings in a single shared object that is
 * loaded from the "Pixelate" preferences file on first use and written back by save. getInstance
 * builds the object once and then hands out the same one, so every caller reads and changes the
 * same fields. nextFilePath uses the stored directory and file-name pattern to build a free path
 * for the next saved image.
 */
package com.torsaria.photopixelizerfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Date;

public final class PixelateSettings {
  public boolean firstStart = true;
  public boolean addPicturesToGallery;
  public int pixelSize = 25;
  public int blurRadius = 20;
  public String lastSavedPath = null;
  
  public String storagePath;
  public String fileNamePattern;
  
  private static PixelateSettings instance = null;
  
  private PixelateSettings(Context context) {
    // This must be the same file and the same keys that save writes. The addPicturesToGallery
    // default here is true, unlike the field's Java default of false.
    SharedPreferences settings = context.getSharedPreferences("Pixelate", Context.MODE_PRIVATE);
    this.firstStart = settings.getBoolean("firstStart", true);
    this.addPicturesToGallery = settings.getBoolean("addPicturesToGallery", true);
    this.pixelSize = settings.getInt("pixelSize", 25);
    this.blurRadius = settings.getInt("blurRadius", 20);
    this.storagePath = settings.getString("imgStoragePath", null);
    this.fileNamePattern = settings.getString("imgStorageFn", "@y@m@d_@H@M@S");
    
    // With no stored directory, a DCIM/Pixelate folder is created and used, but it is only
    // persisted once save runs.
    if (storagePath == null || storagePath.length() == 0) {
      String newPath;
      // getExternalStoragePublicDirectory exists only from FROYO (API 8), so older devices build
      // the DCIM path from the storage root by hand.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
        newPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Pixelate/";
      else
        newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +"/Pixelate/";

      new File(newPath).mkdirs();
      storagePath = newPath;
    }
  }
  
  public static PixelateSettings getInstance(Context context) {
    // If the first call passes a null context, null is returned and nothing is cached, so a later
    // call with a context can still build the instance.
    if (instance == null && context != null)
      instance = new PixelateSettings(context);
    return instance;
  }
  
  public final void save(Context context) {
    SharedPreferences settings = context.getSharedPreferences("Pixelate", Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = settings.edit();
    ed.putBoolean("firstStart", this.firstStart);
    ed.putBoolean("addPicturesToGallery", this.addPicturesToGallery);
    ed.putInt("pixelSize", this.pixelSize);
    ed.putInt("blurRadius", this.blurRadius);
    ed.putString("imgStoragePath", this.storagePath);
    ed.putString("imgStorageFn", this.fileNamePattern);
    // clear() is applied before the puts on commit, so only these keys remain
    ed.clear().commit();
  }
  
  /**
   * dirOnly returns the directory, always ending in "/", without expanding the pattern. Every call
   * creates that directory if it is missing.
   */
  public final String nextFilePath(String suffix, boolean dirOnly) {
    String saveDir = storagePath;
    
    if (!saveDir.endsWith("/"))
      saveDir += "/";
    
    new File(saveDir).mkdirs();
    
    if (!dirOnly) {
      Date date = new Date();
      // Date.getYear counts from 1900 and getMonth from 0, which is why the offsets are added.
      // Each token is padded to two digits.
      String newFileName = fileNamePattern.replace("@y", String.format("%02d", date.getYear()+1900))
                                  .replace("@m", String.format("%02d", date.getMonth()+1))
                                  .replace("@d", String.format("%02d", date.getDate()))
                                  .replace("@H", String.format("%02d", date.getHours()))
                                  .replace("@M", String.format("%02d", date.getMinutes()))
                                  .replace("@S", String.format("%02d", date.getSeconds()));
      
      int i = 0;
      boolean hasCounter = newFileName.contains("@COUNTER");
  
      // each candidate name is derived from the date-expanded pattern, not from the previous candidate
      String candidateName = newFileName.replace("@COUNTER", String.format("%06d", i));
      File f = new File(saveDir + candidateName + "." + suffix);
      // With pattern "IMG" and no @COUNTER, if IMG.png exists the loop tries IMG000001.png, then
      // IMG000002.png, and so on. With "IMG_@COUNTER" the names go IMG_000000, then IMG_000001.
      while (f.exists()) {
        if (hasCounter)
          candidateName = newFileName.replace("@COUNTER", String.format("%06d", ++i));
        else
          candidateName = newFileName + String.format("%06d", ++i);
        f = new File(saveDir + candidateName + "." + suffix);
      }
      
      return f.getAbsolutePath();
    } else
      return saveDir;
  }
}
