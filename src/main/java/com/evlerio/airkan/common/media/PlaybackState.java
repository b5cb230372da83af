/*
 * Records the state of playback: resolution code, duration, position, volume, and ready and ended
 * flags. The fields are public and are also wrapped by accessors, most of them private. isPlayable
 * combines the two flags into a single answer.
 */
package com.evlerio.airkan.common.media;

public final class PlaybackState {

    public  byte         resolution;
    private String       label;
    public  int          duration;
    public  int          position;
    public  byte         volume;
    public  boolean      ready;
    public  boolean      ended;
    
    @SuppressWarnings("unused")
    private String       format ="VCD";                
    
    /**
     * Defaults are resolution 0x01, duration -1, position 0, volume 0x0A, not ready and not ended.
     * A fresh instance therefore reports isPlayable() as false until ready is set.
     */
    public PlaybackState() {
        resolution = 0x01;
        duration = -1;
        position = 0;
        volume = 0x0A;
        ready = false;
        ended = false;
    }

    @SuppressWarnings("unused")
    private void setResolution(byte resolution) {
        this.resolution = resolution;
        
    }

    @SuppressWarnings("unused")
    private byte getResolution() {
        new StringBuilder("resolution:").append(resolution);

    	return resolution;
    }
    
    @SuppressWarnings("unused")
    private void setLabel(String label) {
        this.label = label;
    }

    @SuppressWarnings("unused")
    private String getLabel() {
        return label;
    }

    @SuppressWarnings("unused")
    private void setDuration(int duration) {
        this.duration = duration;
        
    }

    public final int getDuration() {
        new StringBuilder("duration:").append(duration);

    	return duration;
    }

    @SuppressWarnings("unused")
    private void setPosition(int position) {
        this.position = position;
        
    }

    public final int getPosition() {
        new StringBuilder("position:").append(position);

    	return position;
    }

    @SuppressWarnings("unused")
    private void setVolume(byte volume) {
        this.volume = volume;
    }

    public final byte getVolume() {
        new StringBuilder("volume:").append(volume);

    	return volume;
    }

    @SuppressWarnings("unused")
    private void setReady(boolean ready) {
        this.ready = ready;
    }

    @SuppressWarnings("unused")
    private boolean isReady() {
        return ready;
    }

    @SuppressWarnings("unused")
    private void setEnded(boolean ended) {
        this.ended = ended;
    }

    @SuppressWarnings("unused")
    private boolean isEnded() {
        return ended;
    }

    /**
     * True only when ready is set and ended is not. For example, ready=true with ended=true gives
     * false, and ready=false gives false whatever ended is.
     */
    public final boolean isPlayable() {
        return (ready && !ended);
    }
}
