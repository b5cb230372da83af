package co.ralderia.sensy.api.data;

/**
 * One entry of the remote picker: its title and the remote's id (null for all remotes, -1 for the TV remote).
 */
public class RemoteControlDescriptor {

    public String description;
    public boolean isSelected;
    private Integer id;

    public RemoteControlDescriptor(String description, Integer id) {
        this.description = description;
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
