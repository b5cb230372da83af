/*
 * Wraps an input stream so that after mark(n) no more than n bytes can be read or skipped before
 * reset, and available reports no more than that; with no mark set, calls pass straight through.
 * Each read or skip asks a(...) how many bytes it may take, then records the actual count with
 * b(...).
 */
package com.bumptech.glide.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class g extends FilterInputStream {
  // No mark is set, so reads are not limited.
  private static final int a = Integer.MIN_VALUE;
  // End of stream.
  private static final int b = -1;
  // Bytes that may still be read before the mark is lost.
  private int c = a;

  public g(InputStream in) {
    super(in);
  }

  /**
   * Caps a request at the remaining budget: with c = 10, a request for 16 yields 10; with c = 0 it
   * yields -1, which callers treat as a refusal.
   */
  private long a(long requested) {
    long toRead = requested;
    if (c == 0) {
      toRead = b;
    } else if (c != a && requested > c) {
      toRead = c;
    }
    return toRead;
  }

  private void b(long consumed) {
    // A -1 result means nothing was read, so the budget is left as it was.
    if (c != a && consumed != b) {
      c -= consumed;
    }
  }

  @Override
  public final int available() throws IOException {
    return c == a ? super.available() : Math.min(c, super.available());
  }

  @Override
  public final void mark(int readLimit) {
    super.mark(readLimit);
    c = readLimit;
  }

  @Override
  public final int read() throws IOException {
    int read;
    if (a(1) == b) {
      read = b;
    } else {
      read = super.read();
      b(1);
    }
    return read;
  }

  @Override
  public final int read(byte[] buffer, int offset, int count) throws IOException {
    int read = b;
    int toRead = (int) a(count);
    if (toRead != b) {
      read = super.read(buffer, offset, toRead);
      b(read);
    }
    return read;
  }

  @Override
  public final void reset() throws IOException {
    super.reset();
    // After reset the limit no longer applies until the next mark.
    c = a;
  }

  @Override
  public final long skip(long byteCount) throws IOException {
    long skipped = b;
    long toSkip = a(byteCount);
    if (toSkip != b) {
      skipped = super.skip(toSkip);
      b(skipped);
    }
    return skipped;
  }
}
