/*
 * Callback that receives a named file's progress as completed and total sizes.
 */
package com.xiaomi.metoknlp.realip;

public abstract interface ProgressListener {
	  public abstract void onProgress(String fileName, long completedSize, long totalSize);
}
