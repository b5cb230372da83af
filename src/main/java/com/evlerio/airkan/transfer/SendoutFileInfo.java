package com.evlerio.airkan.transfer;

/**
 * One photo in PhotoManager's send list: its path, its handle (version) on the TV, its format
 * (1 image, 2 JPEG, 3 PNG, 4 GIF), the file's modification time and EXIF orientation that tell
 * whether it changed since it was sent, and whether it goes out compressed.
 */
public class SendoutFileInfo {
    public String fileName;
    public short version;
    public byte type;
    public long lastModified;
    public int orientation;
    public boolean compressed;
}
