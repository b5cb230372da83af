package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.RemoteACSwing;

public class ACSwing {
    public int id;
    public String title;
    
    /**
     * Copies id and title. A null argument throws NullPointerException.
     */
    public ACSwing(RemoteACSwing acSwing) {
        this.id = acSwing.id;
        this.title = acSwing.title;
    }
}
