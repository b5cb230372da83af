/*
 * Response record holding a code, a message and a list of channel entries, with private accessors
 * that only code inside this class can call.
 */
package com.ixsavo.match;

import java.util.List;

public final class ChannelResponse {
    public int code;
    public String message;
    public List<ChannelInfo> channels;

    private int getCode() {
        return code;
    }

    private void setCode(int code) {
        this.code = code;
    }

    private List<ChannelInfo> getChannels() {
        return channels;
    }

    private void setChannels(List<ChannelInfo> list) {
        channels = list;
    }

    private void setMessage(String s) {
        message = s;
    }

    private String getMessage() {
        return message;
    }

}
