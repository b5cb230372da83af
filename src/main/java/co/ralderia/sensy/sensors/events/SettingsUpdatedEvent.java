package co.ralderia.sensy.sensors.events;

/**
 *              This event bus event is used to notify of SDK settings updates
 */
public class SettingsUpdatedEvent {

    /**
     * Public and not final, so any holder of this event can change it.
     */
    public boolean isAcrEnabled;

    /**
     * Initialize to specify the changed ACR setting
     * @param isAcrEnabled
     */
    public SettingsUpdatedEvent(boolean isAcrEnabled){
        this.isAcrEnabled = isAcrEnabled;
    }

}
