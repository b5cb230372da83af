/*
 * Process-wide static state for a phone-side session: a generated session id, a token, an address
 * and a device name, plus one activity flag each for video and photo and a serviceType that
 * records which of the two is current. setServiceType raises a flag and makes that service
 * current. stopVideo and stopPhoto clear their own flag and fall back to the other service if it
 * is still active, or to -1 if it is not.
 */
package com.evlerio.airkan.phone;

import android.util.Log;

/**
 * 
 * Provide the shared data variables and functions for the PhoneService.
 *
 */
public final class AppData {

    private static int sessionId = 0;
    private static String token = null;
    private static String address = null;
    private static int serviceType = -1; // 0/1 for video/photo. -1 for none 
    private static boolean videoActive = false;
    private static boolean photoActive = false;
    private static String deviceName = null;

    /**
     * Generate a new session id.
     * @return new session id.
     */
    public static int generateSessionId() {
        long gid = System.currentTimeMillis() % 0x10000; 
        // gid is already below 0x10000, so the second modulo leaves it unchanged; adding 1 moves
        // the range to 1..65536. For example, an exact 65536 ms boundary gives 1 and the last
        // millisecond before one gives 65536.
        sessionId = (int) (gid % 0x10000) + 1;
        return sessionId;
    }
    
    /**
     * Only 0 (video) and 1 (photo) are accepted. The chosen service becomes current and the other
     * flag is left as it is, so setting 1 while video runs keeps videoActive true, and a later
     * stopPhoto restores 0. Any other value is logged and changes nothing.
     */
    public static void setServiceType (int type) {
        if (type == 0) {
            videoActive = true; 
            serviceType = type; 
        }
        else if (type == 1) {
            photoActive = true; 
            serviceType = type; 
        }
        else {
            Log.e("AppData", "setServiceType type error"); 
        }
    }
    
    public static void setToken (String _token) {
        token = _token; 
    }
    
    public static int getSessionId () { 
        return sessionId; 
    }
    
    public static void setAddress (String address) {
        AppData.address = address;
    }
    
    public static String getToken () {
        return token; 
    }
 
    private static void setDeviceName (String name) {
        deviceName = name; 
    }
    
    public static String getAddress () {
        return address;
    }
    
    /**
     * Falls back to photo (1) while photoActive is set, otherwise to -1; stopPhoto mirrors this
     * with video (0).
     */
    public static void stopVideo () {
        videoActive = false; 
        if(photoActive == true) { 
            serviceType = 1; 
        }
        else { 
            serviceType = -1; 
        }
    }
    
    public static void stopPhoto () {
        photoActive = false; 
        if(videoActive == true) { 
            serviceType = 0; 
        }
        else { 
            serviceType = -1; 
        }
    }
    
    private static String getDeviceName () {
        return deviceName; 
    }
    
    private static int getServiceType () {
        return serviceType; 
    } 
    
    /**
     * Raises the flag but leaves serviceType as it is, unlike setServiceType.
     */
    private static void startVideo () {
        videoActive = true;
    }
    
    private static void startPhoto () {
        photoActive = true;
    }

}
