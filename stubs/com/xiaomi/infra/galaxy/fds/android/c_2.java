package com.xiaomi.infra.galaxy.fds.android;

import com.xiaomi.infra.galaxy.fds.android.b.a_2;
import com.xiaomi.infra.galaxy.fds.android.model.ProgressListener;
import com.xiaomi.infra.galaxy.fds.android.model.PutObjectResult;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Plain stand-in for the file storage SDK's client: an upload copies the file into a folder of
 * this machine (java.io.tmpdir/fds-standin/bucket/object) and answers with the object's address
 * on the storage host, which the server setting points at this machine.
 */
public class c_2 {
    public static final String HOST = "https://fds-cdn.example";
    private final com.xiaomi.infra.galaxy.fds.android.a_2 config;

    public c_2(com.xiaomi.infra.galaxy.fds.android.a_2 config) {
        this.config = config;
    }

    /** Stores file as bucket/objectName; params (expiry, ...) are kept by no stand-in. */
    public PutObjectResult c(String bucket, String objectName, File file, List<?> params, ProgressListener listener) throws a_2 {
        if (config.credential == null || config.credential.token == null) {
            throw new a_2("no credential", null);
        }
        File target = new File(new File(new File(System.getProperty("java.io.tmpdir"), "fds-standin"), bucket), objectName);
        try {
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new a_2(e.getMessage(), e);
        }
        if (listener != null) {
            listener.onProgress(target.length(), target.length());
        }
        return new PutObjectResult(ServerConfig.host(HOST + "/" + bucket + "/" + objectName));
    }
}
