/*
 * Supplies one fixed preload size taken from a view: a target measures the view, onSizeReady
 * stores width and height and drops the target, and getPreloadSize hands out copies of that pair,
 * or null until it arrives.
 */
package com.bumptech.glide.util;

import android.view.View;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Arrays;

public final class l<T> implements ListPreloader.PreloadSizeProvider<T>, SizeReadyCallback {
  // Width and height once the view reports them.
  private int[] a;

  // Target that waits for the view's size.
  private a_2 b;

  public l() {
  }

  private l(View view) {
    b = new a_2(view, this);
  }

  /**
   * Starts a measurement only when none is pending and no size is known, so repeated calls request
   * at most one.
   */
  private void a(View view) {
    if (a == null && b == null) {
      b = new a_2(view, this);
    }
  }

  @Override
  public final void onSizeReady(int width, int height) {
    a = new int[]{width, height};
    b = null;
  }

  @Override
  public int[] getPreloadSize(T item, int adapterPosition, int perItemPosition) {
    // Returns a copy so callers cannot change the stored size.
    return a == null ? null : Arrays.copyOf(a, a.length);
  }

  private static final class a_2 extends ViewTarget<View, Object> {

    public a_2(View view, SizeReadyCallback sizeReadyCallback) {
      super(view);
      getSize(sizeReadyCallback);
    }

    @Override
    public void onResourceReady(Object o, Transition<? super Object> transition) {

    }
  }
}
