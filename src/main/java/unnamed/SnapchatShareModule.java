/*
 * Supplies the base share module with one fixed target app: its package, the activity to open and
 * a store link, with no secondary package. share runs the base handling of the options and then
 * launches the share.
 */
package unnamed;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

public class SnapchatShareModule extends ShareModuleBase {

  public SnapchatShareModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getStoreUrl() {
    return "market://details?id=com.snapchat.android";
  }

  @Override
  public String getPackageName() {
    return "com.snapchat.android";
  }

  @Override
  public String getSecondaryPackage() {
    return null;
  }

  @Override
  public String getActivityName() {
    return "com.snap.mushroom.MainActivity";
  }

  @Override
  public void share(ReadableMap options) {
    super.share(options);
    launchShare();
  }
}
