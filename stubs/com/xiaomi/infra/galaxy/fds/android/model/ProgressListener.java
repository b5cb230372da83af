package com.xiaomi.infra.galaxy.fds.android.model;

/**
 * Stand-in for the file storage SDK's upload progress callback.
 */
public interface ProgressListener {
    void onProgress(long count, long totalSize);
}
