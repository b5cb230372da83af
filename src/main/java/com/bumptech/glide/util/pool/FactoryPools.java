/*
 * Builds object pools that create an object when empty and clear it on return. Each public method
 * wraps an Android support pool in b_2, which on acquire takes a pooled object or asks the factory
 * for one, and on release runs the resetter and hands the object back; objects implementing c_2
 * also get a_().a(false) on acquire and a_().a(true) on release.
 */
package com.bumptech.glide.util.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
  private static final String a = "FactoryPools";
  // Capacity of the list pools.
  private static final int b = 20;
  // Resetter that leaves objects unchanged.
  private static final d_2<Object> c = new d_2<Object>() {
    @Override
    public void a(Object object) {
    }
  };

  private FactoryPools() {
  }

  /**
   * Synchronized pool keeping up to size idle objects, with a resetter that does nothing.
   */
  public static <T extends c_2> Pools.Pool<T> a(int size, a_3<T> factory) {
    Pools.Pool<T> pool = new Pools.SynchronizedPool<>(size);
    return a(pool, factory);
  }

  /**
   * Lists are cleared on release, so an acquired list always starts empty; up to 20 idle lists are
   * kept.
   */
  public static <T> Pools.Pool<List<T>> a() {
    return a(
        new Pools.SynchronizedPool<List<T>>(b),
        new a_3<List<T>>() {
          @Override
          public List<T> a() {
            return new ArrayList<>();
          }
        }, new d_2<List<T>>() {
          @Override
          public void a(List<T> object) {
            object.clear();
          }
        }
    );
  }

  private static <T extends c_2> Pools.Pool<T> a(Pools.Pool<T> pool, a_3<T> factory) {
    return a(pool, factory, FactoryPools.<T>c());
  }

  private static <T> Pools.Pool<T> a(Pools.Pool<T> pool, a_3<T> factory,
      d_2<T> reset) {
    return new b_2<>(pool, factory, reset);
  }

  /**
   * SimplePool has no locking, unlike the sized variant; it keeps up to 150 idle objects.
   */
  public static <T extends c_2> Pools.Pool<T> a(a_3<T> factory) {
    return a(new Pools.SimplePool<T>(150), factory);
  }

  private static <T> Pools.Pool<List<T>> b() {
    return a(
        new Pools.SynchronizedPool<List<T>>(b),
        new a_3<List<T>>() {
          @Override
          public List<T> a() {
            return new ArrayList<>();
          }
        },
        new d_2<List<T>>() {
          @Override
          public void a(List<T> object) {
            object.clear();
          }
        }
    );
  }

  private static <T> d_2<T> c() {
    // The cast holds for any T because the shared resetter never touches its argument.
    return (d_2<T>) c;
  }

  // Creates new objects when the pool is empty.
  public interface a_3<T> {
    T a();
  }

  // Object whose released state is tracked.
  public interface c_2 {
    com.bumptech.glide.j.a.b_2 a_();
  }

  // Clears an object before it goes back into the pool.
  public interface d_2<T> {
    void a(T object);
  }

  private static final class b_2<T> implements Pools.Pool<T> {
    private final a_3<T> a;

    private final Pools.Pool<T> c;

    private final d_2<T> b;

    b_2(Pools.Pool<T> pool, a_3<T> factory, d_2<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      // An empty pool returns null, which is the signal to call the factory.
      T result = c.acquire();
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          new StringBuilder().append("Created new ").append(result.getClass());
        }
      }
      if (result instanceof c_2) {
        ((c_2) result).a_().a(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      if (instance instanceof c_2) {
        ((c_2) instance).a_().a(true /*isRecycled*/);
      }
      // The resetter runs before the pool is offered the object, so it is cleared even when a full
      // pool declines it and release returns false.
      b.a(instance);
      return c.release(instance);
    }
  }
}
