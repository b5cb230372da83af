/*
 * App-side copy of a RemoteACDirection that takes its id and title when built. The argument must
 * not be null.
 */
package co.ralderia.sensy.data;

import co.ralderia.sensy.api.data.RemoteACDirection;

public class ACDirection {
    public int id;
    public String title;
    
    public ACDirection(RemoteACDirection acDirection) {
        this.id = acDirection.id;
        this.title = acDirection.title;
    }
}
