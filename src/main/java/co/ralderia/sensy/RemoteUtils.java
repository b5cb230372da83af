/*
 * Builds the list of choices for which remote control to use, from the current RemoteControl and
 * whether RemoteManager has a TV remote. getRemotes produces the raw IDs, with -1 standing for the
 * TV remote. getRemoteControlDescriptors turns them into descriptors headed by an "all" entry,
 * marking exactly one as selected; getAlternatePromptTitle reads that selection back. hasRemotes
 * reports whether the current remote is interleaved or a TV remote exists.
 */
package co.ralderia.sensy;

import co.ralderia.sensy.api.data.RemoteControlDescriptor;
import co.ralderia.sensy.infrared.InterleavedRemote;
import co.ralderia.sensy.infrared.RemoteControl;
import co.ralderia.sensy.infrared.RemoteManager;

import java.util.ArrayList;
import java.util.List;

public class RemoteUtils {

    public static final Logger LOGGER = new Logger(RemoteUtils.class.getName());

    /**
     * Returns the first selected description, or "" when none is selected or the list is empty.
     */
    public static String getAlternatePromptTitle(List<RemoteControlDescriptor> remotes) {
        for (RemoteControlDescriptor descriptor : remotes) {
            if (descriptor.isSelected) {
                return descriptor.description;
            }
        }
        return "";
    }

    /**
     * This overload always lets the TV remote appear in the list.
     */
    public static List<RemoteControlDescriptor> getRemoteControlDescriptors(RemoteControl currentRemote) {
        return getRemoteControlDescriptors(currentRemote, true);
    }

    public static List<RemoteControlDescriptor> getRemoteControlDescriptors(RemoteControl currentRemote, boolean allowTVRemote) {
        List<Integer> remotes = getRemotes(currentRemote);

        List<RemoteControlDescriptor> remoteControlDescriptors = new ArrayList<>();
        boolean hasSelectedRemote = false;
        Integer currentRemoteId = null;

        // A specific entry can be selected only while an alternate remote is in use; otherwise
        // currentRemoteId stays null and the "all" entry is selected.
        if (currentRemote.isUsingAlternateRemote()) {
            currentRemoteId = currentRemote.getAlternateRemoteID();

            LOGGER.info("Remote: Current remote ID is " + currentRemoteId);
        }
        // The TV entry is left out of the count only when the list has more than one item:
        // interleaved IDs [5, 7] plus -1 give size 3 and "All 2 remotes", while a lone [-1] keeps
        // count 1 and "Set-top box remote".
        int realRemotesCount = remotes.size();
        if (realRemotesCount > 1 && RemoteManager.getTvRemoteControl() != null) {
            realRemotesCount -= 1;
        }

        RemoteControlDescriptor allDescriptor;
        if (realRemotesCount == 1) {
            // The "all" entry carries a null remote ID, so it can never match currentRemoteId.
            allDescriptor = new RemoteControlDescriptor("Set-top box remote", null);
        } else {
            allDescriptor = new RemoteControlDescriptor("All " + Integer.toString(realRemotesCount) + " remotes", null);
        }
        remoteControlDescriptors.add(allDescriptor);

        // getRemotes appends -1 last, so the TV entry never shifts the numbering of "Remote 1",
        // "Remote 2" and so on.
        int i = 1;
        for (Integer remote : remotes) {
            RemoteControlDescriptor remoteControlDescriptor;
            // -1 marks the TV remote; when allowTVRemote is false it is skipped and i is not
            // advanced.
            if (remote == -1) {
                if (allowTVRemote) {
                    remoteControlDescriptor = new RemoteControlDescriptor("TV Remote", remote);
                } else {
                    continue;
                }

            } else {
                remoteControlDescriptor = new RemoteControlDescriptor("Remote " + Integer.toString(i), remote);
            }

            // equals compares Integer values, so boxed IDs from different sources still match.
            if (null != currentRemoteId &&
                    currentRemoteId.equals(remote)) {
                remoteControlDescriptor.isSelected = true;
                hasSelectedRemote = true;
            }
            remoteControlDescriptors.add(remoteControlDescriptor);
            i += 1;
        }

        // Falls back to the "all" entry so that one descriptor is always selected.
        if (!hasSelectedRemote) {
            allDescriptor.isSelected = true;
        }
        return remoteControlDescriptors;
    }

    private static List<Integer> getRemotes(RemoteControl currentRemote) {
        List<Integer> remotes;

        if (currentRemote.isInterleaved()) {
            InterleavedRemote interleavedRemote = (InterleavedRemote) currentRemote;
            // Copies the interleaved list so that appending -1 leaves the remote's own list
            // unchanged.
            remotes = new ArrayList<>(interleavedRemote.getRemotes());
            if (RemoteManager.getTvRemoteControl() != null) {
                remotes.add(-1);
            }
        } else if (RemoteManager.getTvRemoteControl() != null) {
            remotes = new ArrayList<>();
            remotes.add(-1);
        } else {
            remotes = new ArrayList<>();
            remotes.add(currentRemote.id);
        }
        return remotes;
    }

    public static boolean hasRemotes(RemoteControl currentRemote) {
        return currentRemote.isInterleaved() || RemoteManager.getTvRemoteControl() != null;
    }

}
