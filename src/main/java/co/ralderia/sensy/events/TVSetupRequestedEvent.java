/*
 * Event asking for TV setup, carrying a referrer string.
 */
package co.ralderia.sensy.events;

public class TVSetupRequestedEvent {
    public String referrer;

    public TVSetupRequestedEvent(String referrer) {
        this.referrer = referrer;
    }
}
