/*
 * Overwrites the file at the given path with the text plus a line break, logging the path and
 * printing, not throwing, any error.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 文本文件写入类
 */
public final class TextFileWriter {

    /**
     * 将文本写入文件
     * @param filePath 文件路径
     * @param text 文本内容
     */
    public static void writeTextToFile(String filePath, String text) {
        try {
            Log.e("ddD: ", "file path :" + filePath);
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened without append, so any earlier content is replaced.
            FileWriter fw = new FileWriter(file);
            PrintWriter pw = new PrintWriter(fw);
            pw.println(text);
            pw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
