package com.xiaomi.mitv.http.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cache in a folder: one file an entry (its expiry, then its data); past maxSize bytes the
 * oldest files go first.
 */
public final class DiskCache implements Cache {
    private final File dir;
    private final int maxSize;

    public DiskCache(File dir, int maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    @Override
    public synchronized void initialize() {
        dir.mkdirs();
    }

    @Override
    public synchronized CacheEntry get(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            CacheEntry entry = new CacheEntry();
            entry.ttl = in.readLong();
            entry.data = new byte[(int) file.length() - 8];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, CacheEntry entry) {
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeLong(entry.ttl);
            out.write(entry.data);
        } catch (IOException e) {
            new File(dir, key).delete();
            return;
        }
        trim();
    }

    @Override
    public synchronized void remove(String key) {
        new File(dir, key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
