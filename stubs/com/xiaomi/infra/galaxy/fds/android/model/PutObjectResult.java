package com.xiaomi.infra.galaxy.fds.android.model;

/**
 * Stand-in for the file storage SDK's upload result: the address the stored object is read at.
 */
public class PutObjectResult {
    private final String cdnPresignedUri;

    public PutObjectResult(String cdnPresignedUri) {
        this.cdnPresignedUri = cdnPresignedUri;
    }

    public String getCdnPresignedUri() {
        return cdnPresignedUri;
    }
}
