/*
 * Maps an entity's one-letter field code to a facet icon: channel for "c", show for "t", people
 * for "h", and a generic icon for any other value.
 */
package co.ralderia.sensy;

import co.ralderia.sensy.api.data.Entity;

public class EntityUtils {

    public static int getIcon(Entity entity) {
        int imageId;
        switch (entity.field) {
            case "c":
                imageId = R.drawable.ic_facet_channel;
                break;
            case "t":
                imageId = R.drawable.ic_facet_show;
                break;
            case "h":
                imageId = R.drawable.ic_facet_people;
                break;
            default:
                imageId = R.drawable.ic_facet_other;
                break;


        }

        return imageId;
    }
}
