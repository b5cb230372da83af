/*
 * Prints one stack-error line with a fixed object count and instruction text to standard output.
 */
package com.xiaomi.bitrule;

/**
 *
 * 堆栈错误报错类
 *
 */
public final class StackErrorReporter {

    private static void reportStackError() {

        String[] ll = {"a", "b"};
        System.out.println(String.format("stack error, object num:%d, instruction:%s", 12, "aaaaaaaaaaaaa"));

    }
}
