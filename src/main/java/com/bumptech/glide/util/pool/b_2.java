/*
 * Guards a pooled object against use after release: a(boolean) records whether it is released and
 * a() throws IllegalStateException if so. Of the two implementations, a_2 also keeps an exception
 * created at release time as the cause, while b_3, the one b() returns, keeps only a flag.
 */
package com.bumptech.glide.util.pool;

// Checks that a pooled object is not used after it was released.
public abstract class b_2 {
  private static final boolean a = false;

  private b_2() {
  }

  private static b_2 b() {
    return new b_3();
  }

  public abstract void a();

  abstract void a(boolean isRecycled);

  private static final class a_2 extends b_2 {
    private volatile RuntimeException a;

    a_2() {
    }

    @Override
    public void a() {
      if (a != null) {
        throw new IllegalStateException("Already released", a);
      }
    }

    @Override
    void a(boolean isRecycled) {
      if (isRecycled) {
        a = new RuntimeException("Released");
      } else {
        a = null;
      }
    }
  }

  private static final class b_3 extends b_2 {
    /**
     * Volatile so a release on one thread is seen by a check on another.
     */
    private volatile boolean a;

    public b_3() {
      super();
    }

    @Override
    public void a() {
      if (a) {
        throw new IllegalStateException("Already released");
      }
    }

    @Override
    public void a(boolean isRecycled) {
      this.a = isRecycled;
    }
  }
}
