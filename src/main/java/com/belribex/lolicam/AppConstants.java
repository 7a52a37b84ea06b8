/*
 * Holds app-wide paths and URLs read from string resources through the application instance. The
 * share and help URLs are loaded in the static block, the root and app folder paths are fixed at
 * class load, and the update APK path is built on each call.
 */
package com.belribex.lolicam;

import com.belribex.vapor.R;

public class AppConstants {

  public  static String shareUrl;


  public static String helpUrl;


  /**
   * This is evaluated when the class is first loaded, as are appFolder and the static block, so
   * LoliCamApplication.instance must already be set before anything touches this class.
   */
  public static final String rootDir = AppStorage.getExternalRoot(LoliCamApplication.instance);

  public static final String appFolder = rootDir  + "/"+ LoliCamApplication.instance.getString(R.string.setting_app_folder);

  public static String getUpdateApkPath()
  {
    return rootDir  + "/"+ LoliCamApplication.instance.getString(R.string.setting_update_apk_name);
  }
  static {
    shareUrl = LoliCamApplication.instance.getString(R.string.setting_share_url);
    helpUrl = LoliCamApplication.instance.getString(R.string.setting_help_url);
  }

}
