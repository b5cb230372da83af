/* Stand-in for the outside sign-in UI's base activity (com.xiaomi.passport.ui): a plain Activity. */
package com.xiaomi.passport.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
