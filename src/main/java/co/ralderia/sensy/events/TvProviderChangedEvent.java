/*
 * Event signalling a TV provider change, with flags for routine and splash cases.
 */
package co.ralderia.sensy.events;

public class TvProviderChangedEvent {
    public boolean isRoutine = false;
    public boolean isSplash = false;

    /**
     * With this constructor isSplash keeps its default of false.
     */
    public TvProviderChangedEvent(boolean isRoutine) {
        this.isRoutine = isRoutine;
    }

    public TvProviderChangedEvent(boolean isRoutine, boolean isSplash) {
        this.isSplash = isSplash;
        this.isRoutine = isRoutine;
    }
}
