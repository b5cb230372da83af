/*
 * Holds two or three classes as one key whose equality and hash depend on all three, so lookups
 * can match a combination of types; one instance can be refilled through a(...) and reused.
 */
package com.bumptech.glide.util;

public final class MultiClassKey {
  private Class<?> first;
  private Class<?> second;
  private Class<?> c;

  /**
   * Leaves every field null; a(...) must set at least first and second before equals or hashCode,
   * since both dereference them.
   */
  public MultiClassKey() {

  }

  public MultiClassKey(Class<?> first, Class<?> second) {
    this(first, second, null);
  }

  private void a(Class<?> first, Class<?> second) {
    a(first, second, null);
  }

  public MultiClassKey(Class<?> first, Class<?> second, Class<?> third) {
    a(first, second, third);
  }

  public void a(Class<?> first, Class<?> second, Class<?> third) {
    this.first = first;
    this.second = second;
    this.c = third;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    MultiClassKey that = (MultiClassKey) o;

    if (!first.equals(that.first)) {
      return false;
    }
    if (!second.equals(that.second)) {
      return false;
    }
    return k.a(c, that.c);
  }

  @Override
  public int hashCode() {
    int result = first.hashCode();
    result = 31 * result + second.hashCode();
    // A null third adds 0, so the hash becomes 31 × (31 × first + second).
    result = 31 * result + (c != null ? c.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MultiClassKey{" + "first=" + first + ", second=" + second + '}';
  }
}
