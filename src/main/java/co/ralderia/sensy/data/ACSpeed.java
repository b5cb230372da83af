package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.RemoteACSpeed;

public class ACSpeed {
    public int id;
    public String title;
    
    /**
     * Copies id and title. A null argument throws NullPointerException.
     */
    public ACSpeed(RemoteACSpeed acSpeed) {
        this.id = acSpeed.id;
        this.title = acSpeed.title;
    }
}
