/*
 * Event asking for TV provider selection, carrying a referrer string.
 */
package co.ralderia.sensy.events;

public class TVProviderSelectionRequestedEvent {
    public String referrer;

    public TVProviderSelectionRequestedEvent(String referrer) {
        this.referrer = referrer;
    }
}
