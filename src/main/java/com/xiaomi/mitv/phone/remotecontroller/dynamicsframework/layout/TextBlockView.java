/*
 * Shows one DisplayItem as a single TextView: the background comes from the normal image's
 * bgcolor, and the text size, text and color come from the item's ui_type. The constructor logs
 * and skips bad color strings. buildIntent repeats the same steps without catching parse errors.
 * Both add a height of 0 to getDimens(), whose width is the screen width.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.DeviceUtil;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

public final class TextBlockView extends BaseCardView implements DimensProvider {

  /**
   * Created lazily by getDimens().
   */
  private DimensProvider.Dimens dimens = null;

  /**
   * A null item, or null images or ui_type, leaves the TextView with its defaults.
   */
  public TextBlockView( Context context, DisplayItem item) {
    super(context, null, 0);
    TextView tv = new TextView(getContext());
    int normalHeight = 0;
    if (item != null && item.images != null && item.images.normal() != null) {
      if (item.images.normal().bgcolor != null) {
        // Color.parseColor throws on a malformed string; the default background is then kept.
        try {
          tv.setBackgroundColor(Color.parseColor(item.images.normal().bgcolor));
        } catch (IllegalArgumentException e) {
          Log.e("DumbBackgroundView", "bad bgcolor: " + item.images.normal().bgcolor);
        }
      }
    }
    if (item != null && item.ui_type != null) {
      // fontsize() is read as dp and set in pixels; 14 at density 3 gives 42 px.
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(getContext(), item.ui_type.fontsize()));
      String content = item.ui_type.content();
      if (content != null) {
        tv.setText(content);
      }
      String fontcolor = item.ui_type.fontcolor();
      if (fontcolor != null) {
        try {
          tv.setTextColor(Color.parseColor(fontcolor));
        } catch (IllegalArgumentException e) {
          Log.e("DumbBackgroundView", "bad fontcolor: " + fontcolor);
        }
      }
    }

    Log.e("DumbBackgroundView", "height:: " + normalHeight);
    // normalHeight is never changed, so this adds 0 to the height.
    getDimens().height = getDimens().height + normalHeight;
    RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // The same margin_50 inset is applied on both the start and end sides.
    int margin = getResources().getDimensionPixelSize(R.dimen.margin_50);
    layoutParams.setMarginStart(margin);
    layoutParams.setMarginEnd(margin);
    addView(tv, layoutParams);
  }

  /**
   * Rounds to nearest by adding 0.5 before truncating: 14 dp at density 2.75 is 38.5, which
   * becomes 39.
   */
  private static int dpToPx(Context context, float dp) {
    return (int) (dp *  context.getResources().getDisplayMetrics().density + 0.5f);
  }

  /**
   * Builds and adds another TextView the same way as the constructor, but a malformed bgcolor or
   * fontcolor throws IllegalArgumentException out of this method.
   */
  private void buildIntent(DisplayItem item) {
    TextView tv = new TextView(getContext());
    int normalHeight = 0;
    if (item != null && item.images != null && item.images.normal() != null) {
      if (item.images.normal().bgcolor != null) {
        tv.setBackgroundColor(Color.parseColor(item.images.normal().bgcolor));
      }
    }
    if (item != null && item.ui_type != null) {
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(getContext(), item.ui_type.fontsize()));
      String content = item.ui_type.content();
      if (content != null) {
        tv.setText(content);
      }
      String fontcolor = item.ui_type.fontcolor();
      if (fontcolor != null) {
        tv.setTextColor(Color.parseColor(fontcolor));
      }
    }

    Log.e("DumbBackgroundView", "height:: " + normalHeight);
    getDimens().height = getDimens().height + normalHeight;
    RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    int margin = getResources().getDimensionPixelSize(R.dimen.margin_50);
    layoutParams.setMarginStart(margin);
    layoutParams.setMarginEnd(margin);
    addView(tv, layoutParams);
  }

  /**
   * Width is the screen width from DeviceUtil; height starts at 0.
   */
  @Override
  public final Dimens getDimens() {
    if (dimens == null) {
      dimens = new Dimens();
      dimens.width = DeviceUtil.getScreenWidth(getContext());
      dimens.height = 0;
    }
    return dimens;
  }

  /**
   * Only delegates to View.getTag(int).
   */
  @Override
  public final Object getTag(int key) {
    return super.getTag(key);
  }

}
