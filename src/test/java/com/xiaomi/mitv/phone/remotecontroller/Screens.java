package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.miui.voiceassist.mvs.client.MvsClientManager;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.MyDeviceDbManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import standin.services.MvsHost;

/**
 * What the tests of all parts set up alike: the app's start (the manifest's launcher activity, the phone on Wi-Fi, a
 * signed-in user, the voice assistant on the phone, an installed app), the app's statics that a new start forgets, and
 * looking up and laying out views; draws a window's decor view into a PNG.
 */
public final class Screens {
  private Screens() {
  }

  /**
   * Starts the manifest's launcher activity for its launch intent, up to visible; as in Android, one that finished in
   * onCreate (handed over to another screen) goes no further.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> ActivityController<T> startLauncher(Context app) throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<T> started = (ActivityController<T>) Robolectric.buildActivity(cls, launch).create();
    return started.get().isFinishing() ? started : started.start().postCreate(null).resume().visible();
  }

  /** A connected Wi-Fi network, as Android describes it. */
  public static NetworkInfo wifi() {
    return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED);
  }

  /** The phone is on Wi-Fi: its active network is a connected Wi-Fi one. */
  public static void onWifi() {
    Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi());
  }

  /** Signs in a Xiaomi account user with this openid (and nickname, where not null), as the app keeps it. */
  public static AccountHelper.AccountInfo signIn(String openid, String nickname) {
    AccountHelper.AccountInfo user = new AccountHelper.AccountInfo();
    user.loginType = AccountHelper.AccountInfo.TYPE_MI;
    user.openid = openid;
    if (nickname != null) {
      user.nickname = nickname;
    }
    AccountHelper.setCurrentUser(user);
    return user;
  }

  /** An app of this package is installed on the phone, with these services. */
  public static PackageInfo installPackage(String name, ServiceInfo... services) {
    PackageInfo info = new PackageInfo();
    info.packageName = name;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = name;
    if (services.length > 0) {
      info.services = services;
    }
    Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    return info;
  }

  /** The system voice assistant is on the phone (Android's part: its service is bound); returns its skill service. */
  public static MvsHost bindAssistant(Application app) {
    MvsHost assistant = new MvsHost();
    Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        new Intent(MvsClientManager.ACTION_MI_VOICE_SERVICE).setComponent(MvsHost.SERVICE), MvsHost.SERVICE, assistant);
    return assistant;
  }

  /** The voice client the app made (kept in statics) is released and forgotten. */
  public static void forgetVoice() {
    VoiceController voice = ReflectionHelpers.getStaticField(VoiceController.class, "instance");
    if (voice != null) {
      voice.clientManager.release();
    }
    ReflectionHelpers.setStaticField(VoiceController.class, "instance", null);
    ReflectionHelpers.setStaticField(MvsClientManager.class, "sInstance", null);
  }

  /** The app keeps its device list and the helper of its "ir_data" database in statics: the next test opens its own. */
  public static void forgetDevices() {
    ReflectionHelpers.setStaticField(MyDeviceDbManager.class, "sHelper", null);
    if (DeviceModelManager.loaded != null) { // null until the app makes its device list
      DeviceModelManager.loaded.set(false);
    }
  }

  /** The first view of the type in the tree, depth first, that matches. */
  public static <T extends View> T first(View view, Class<T> type, Predicate<? super T> matches) {
    if (type.isInstance(view) && matches.test(type.cast(view))) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = first(((ViewGroup) view).getChildAt(i), type, matches);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The shown text view whose text is the given one. */
  public static TextView findText(View view, String text) {
    return first(view, TextView.class, shown -> shown.isShown() && text.contentEquals(shown.getText()));
  }

  /** A colour's lightness (its red, green and blue weighted as the eye sees them), 0 to 255. */
  public static int lightness(int argb) {
    return (299 * (argb >> 16 & 255) + 587 * (argb >> 8 & 255) + 114 * (argb & 255)) / 1000;
  }

  /** How far apart two colours are: the differences of their red, green and blue added up, 0 to 765. */
  public static int colourDistance(int a, int b) {
    return Math.abs((a >> 16 & 255) - (b >> 16 & 255)) + Math.abs((a >> 8 & 255) - (b >> 8 & 255)) + Math.abs((a & 255) - (b & 255));
  }

  /** The colour a picture draws, drawn at the size of one pixel (a placeholder's one colour). */
  public static int drawnColour(android.graphics.drawable.Drawable picture) {
    android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
    picture.setBounds(0, 0, 1, 1);
    picture.draw(new android.graphics.Canvas(drawn));
    return drawn.getPixel(0, 0);
  }

  /** The colour the window draws at a view's top left corner, beside its words: its background as the user sees it. */
  public static int behind(View view) {
    View root = view.getRootView();
    android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(drawn));
    int[] at = new int[2];
    view.getLocationInWindow(at);
    return drawn.getPixel(at[0] + 1, at[1] + 1);
  }

  /** How a word reads on what the window draws behind it: its colour's contrast with behind(word). */
  public static double reads(TextView word) {
    return android.support.v4.graphics.ColorUtils.calculateContrast(word.getCurrentTextColor(), behind(word));
  }

  /** How a picture's word reads on its ground: the contrast of the colour farthest from its corner's with its corner's (a placeholder's word on its one colour). */
  public static double readsOnItsPicture(android.widget.ImageView control) {
    android.graphics.drawable.Drawable picture = control.getDrawable();
    Bitmap drawn = Bitmap.createBitmap(picture.getIntrinsicWidth(), picture.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    picture.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
    picture.draw(new Canvas(drawn));
    int ground = drawn.getPixel(0, 0), word = ground;
    for (int x = 0; x < drawn.getWidth(); x++) {
      for (int y = 0; y < drawn.getHeight(); y++) {
        word = colourDistance(drawn.getPixel(x, y), ground) > colourDistance(word, ground) ? drawn.getPixel(x, y) : word;
      }
    }
    return android.support.v4.graphics.ColorUtils.calculateContrast(word, ground);
  }

  /** A finger's size, 48 dp, in the pixels of the given resources: the least a control to tap may measure. */
  public static float finger(android.content.res.Resources resources) {
    return 48 * resources.getDisplayMetrics().density;
  }

  /** Measures and lays out a list (or any view) at its window's size (the screen's, by the qualifiers), as its window would. */
  public static void layOut(View view) {
    android.util.DisplayMetrics window = view.getResources().getDisplayMetrics();
    view.measure(View.MeasureSpec.makeMeasureSpec(window.widthPixels, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(window.heightPixels, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, window.widthPixels, window.heightPixels);
  }

  /** A garbage collection, as one may come at any moment: returns once an object nothing keeps is collected. */
  public static void collect() {
    java.lang.ref.WeakReference<Object> probe = new java.lang.ref.WeakReference<>(new Object());
    while (probe.get() != null) {
      System.gc();
    }
  }

  /** The user allows what the screen asked: granted, and the answer handed to the screen as Android does. */
  public static void allow(Activity screen, org.robolectric.shadows.ShadowActivity.PermissionsRequest asked) {
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
    screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
  }

  /** The app's manifest asks for the permission: a phone grants no other (and throws where the app uses one it lacks). */
  public static boolean asked(String permission) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    return java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(permission);
  }

  public static File capture(Activity activity, String path) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) { // a dialog is a window of its own: drawn over the activity, centred
      View top = dialog.getWindow().getDecorView();
      top.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
          View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
      top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
      canvas.drawColor(0x66000000);
      canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
      top.draw(canvas);
    }
    File file = new File(path).getAbsoluteFile();
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    return file;
  }
}
