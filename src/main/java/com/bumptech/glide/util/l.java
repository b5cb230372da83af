package com.bumptech.glide.util;

import android.view.View;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h.a.m;
import com.bumptech.glide.h.a.p;

import java.util.Arrays;

public final class l<T> implements g_2.b_2<T>, m {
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
   * Creates at most one waiting target, and none once a size is known.
   */
  private void a(View view) {
    if (a == null && b == null) {
      b = new a_2(view, this);
    }
  }

  @Override
  public final void a(int width, int height) {
    // The waiting target is dropped once a size arrives.
    a = new int[]{width, height};
    b = null;
  }

  @Override
  public int[] a() {
    // Returns a copy, so callers cannot change the stored size. Gives null until a size has
    // arrived.
    return a == null ? null : Arrays.copyOf(a, a.length);
  }

  private static final class a_2 extends p<View, Object> {

    public a_2(View view, m sizeReadyCallback) {
      super(view);
      a(sizeReadyCallback);
    }

    @Override
    public void a(Object o, com.bumptech.glide.h.b.f<? super Object> transition) {

    }
  }
}
