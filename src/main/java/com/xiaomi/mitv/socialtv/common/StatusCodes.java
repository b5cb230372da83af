/*
 * Maps HTTP-style statuses to one of three bucket codes or to STATUS_NONE.
 */
package com.xiaomi.mitv.socialtv.common;

public final class StatusCodes {
    
    public static final int STATUS_NONE = 0;
    
    /**
     * It means the http request is success.
     */
    public static final int STATUS_2XX = 10000;
    public static final int STATUS_6XX = 11000;
    public static final int STATUS_3XX = 12000;
    
    /**
     * For example, 204 gives 10000, 302 gives 12000, 650 gives 11000, and 404 or 500 gives 0,
     * since only the 2xx, 3xx and 6xx ranges are mapped.
     */
    private static int mapStatusToCode(int status) {
        if (status >= 200 && status < 300) {
            return STATUS_2XX;
        } else if (status >= 300 && status < 400) {
            return STATUS_3XX;
        } else if (status >= 600 && status < 700) {
            return STATUS_6XX;
        } else {
            return STATUS_NONE;
        }
    }
    
}
