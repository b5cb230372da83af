/*
 * Event carrying an emitter connection flag; the field has package-private access.
 */
package co.ralderia.sensy.events;

public class IREmitterStatusChangedEvent {
    /**
     * Visible only to classes in this package, since it has no access modifier.
     */
    boolean connected;

    public IREmitterStatusChangedEvent(boolean connected) {
        this.connected = connected;
    }
}
