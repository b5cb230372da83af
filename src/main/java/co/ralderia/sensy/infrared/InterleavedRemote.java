/*
 * Sends one key through several remotes at once by grouping their data by the carrier frequency
 * that Code.getFrequency gives for each protocol, with one InterleavedRemoteSet per frequency
 * holding a Sequencer per remote. On dispatch, each set collects its sequencers' burst sequences
 * and drops any whose first code repeats a key or device already queued in that call. The
 * remaining sequences go to sendSequence, which joins them and makes a single IRManager send. The
 * gap field ends up as the largest gap of all remotes and sets the minimum wait after a send.
 * useSingleRemote routes later sends to one grouped remote through the base class's alternate
 * remote.
 */
package co.ralderia.sensy.infrared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class InterleavedRemote extends RemoteControl {

    /**
     * Holds the remotes that share one frequency; the sequencers keep the order of the list passed
     * in.
     */
    private class InterleavedRemoteSet {
        private List<Sequencer> sequencers;
        private int frequency;

        private InterleavedRemoteSet(List<RemoteControlData> remotes, int frequency) {
            this.sequencers = new ArrayList<Sequencer>();
            this.frequency = frequency;

            for(RemoteControlData remote : remotes) {
                this.sequencers.add(Sequencer.create(remote));
            }
        }

        /**
         * True when at least one sequencer can switch; frequency support is checked by the outer
         * canSwitch, not here.
         */
        public boolean canSwitch() {
            boolean can = false;
            for(Sequencer sequencer : sequencers) {
                can |= sequencer.canSwitch();
            }

            return can;
        }

        public int getFrequency() {
            return frequency;
        }

        public void sendCode(String key, boolean shouldVibrate) {
            IRManager manager = IRManager.getInstance();
            // An unsupported frequency or an empty set sends nothing at all.
            if(!manager.supportsFrequency(frequency) || sequencers.size() == 0) return;

            // These sets are local to one call, so duplicates are only removed within a single key
            // press on this frequency.
            Set<String> sentKeys = new HashSet<String>();
            Set<String> sentDevices = new HashSet<String>();
            List<BurstSequence> bursts = new ArrayList<BurstSequence>();
            for(Sequencer sequencer : sequencers) {
                BurstSequence sequence = sequencer.getBurstSequence(key);
                if(sequence == null) continue;

                boolean shouldSend = true;
                for(IBurst burst : sequence.getBursts()) {
                    if(!(burst instanceof Code)) continue;

                    Code code = (Code) burst;

                    // Example: type 1, length 32, data 0x20DF10EF gives key "1 32 20df10ef", and
                    // clearing the low 16 bits gives device "20df0000".
                    String val = Integer.toString(code.type) + " " + Integer.toString(code.length) + " ";
                    String key_val = "";
                    String device_val = "";
                    // Only 32-bit codes get a device value, so two remotes whose codes share the
                    // upper 16 bits count as one device. Other lengths leave it empty, and since
                    // empty is never stored, they are removed only on an exact key match.
                    if(code.length == 32) {
                        key_val = val + Long.toHexString(code.data);
                        device_val = Long.toHexString(code.data & ~(long)0xFFFF);

                    } else {
                        key_val = val + Long.toHexString(code.data);
                        device_val = "";
                    }

                    // A repeat drops the whole sequence, not just this burst.
                    if(sentKeys.contains(key_val) || sentDevices.contains(device_val)) {
                        shouldSend = false;
                        LOGGER.info("Sequencer: " +  sequencer.getID() + "Wont emit: key: " + key_val + "; device: " + device_val);
                        break;
                    }

                    LOGGER.info("Sequencer: " +  sequencer.getID() + "Will emit: key: " + key_val + "; device: " + device_val);
                    sentKeys.add(key_val);

                    if(device_val.length() > 0) {
                        sentDevices.add(device_val);
                    }
                    // only the first code of a sequence is checked
                    break;
                }

                // Sequences with no Code burst never reach the check and are always kept.
                if(shouldSend) {
                    bursts.add(sequence);
                }
            }

            //Try to lump all the bursts that we can on one frequency
            sendSequence(frequency, bursts, shouldVibrate);
        }
    }

    private List<InterleavedRemoteSet> remoteSets = new ArrayList<InterleavedRemoteSet>();
    private int gap;
    private int largeGap = 600;
    private TreeSet<Integer> validRemotes = new TreeSet<Integer>();
    private HashMap<Integer, Integer> frequencyMap = new HashMap<Integer, Integer>();

    /**
     * Appends each sequence followed by a 100-unit Gap, including after the last one. It then
     * sends everything as one transmission and sleeps for whatever part of the required gap the
     * send did not use.
     */
    private void sendSequence(int frequency, List<BurstSequence> bursts, boolean shouldVibrate) {
        if(bursts.size() == 0) return;

        IRManager manager = IRManager.getInstance();
        BurstSequence cur = new BurstSequence();

        for(BurstSequence s : bursts) {
            cur.add(s);
            cur.add(new Gap(frequency, 100));
        }

        // Example: a joined size of 2000 at 38000 Hz gives 2000 × 1000 / 38000 ≈ 52.6, truncated
        // to 52.
        int totalSendTime = (int)(cur.size() * (1000.0f / frequency));

        Boolean isInterDigitDelay = IRManager.getInterDigitDelay();
        // With inter-digit delay on, the gap becomes largeGap, and the max keeps it from dropping
        // below the remotes' own gap.
        int gapToUse =  isInterDigitDelay ? largeGap : gap;

        gapToUse = Math.max(gapToUse, gap);

        int sleepTime = 0;
        // Example: gap 100 and send time 52 give a sleep of 48; a send longer than the gap gives
        // no sleep.
        if(totalSendTime <= gapToUse) {
            sleepTime = Math.max(gapToUse - totalSendTime, 0);
        }

        LOGGER.info("Final sleep: " + sleepTime + "; Gap: " + gapToUse + "; Used: " + totalSendTime);
        manager.send(frequency, cur.clone(), shouldVibrate, sleepTime);
    }

    @Override
    public boolean canSwitch() {
        if(remoteSets.size() == 0) return false;

        IRManager manager = IRManager.getInstance();
        for(InterleavedRemoteSet remoteSet : remoteSets) {
            // Needs a set that has both a switchable sequencer and a frequency the manager
            // supports.
            if(remoteSet.canSwitch() && manager.supportsFrequency(remoteSet.getFrequency())) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void dispatchCode(String key, boolean isFirst) {
        // Only the first set receives isFirst as its vibrate flag, so at most one send asks to
        // vibrate; HashMap order decides which set is first.
        for(InterleavedRemoteSet sequencer_set : remoteSets) {
            sequencer_set.sendCode(key, isFirst);
            isFirst = false;
        }
    }

    @Override
    public boolean doesRemoteSupportKey(String key) {
        boolean supports = false;
        for(InterleavedRemoteSet sequencer_set : remoteSets) {
            for(Sequencer sequencer : sequencer_set.sequencers) {
                // True if any sequencer in any set supports the key.
                supports = supports || sequencer.sequencerSupportsKey(key);
            }
        }

        return supports;
    }

    /**
     * Returns only remotes with a known frequency (not -1) that the manager supports, as a
     * read-only view.
     */
    public Set<Integer> getRemotes() {
        Set<Integer> remotes = new HashSet<Integer>();
        IRManager manager = IRManager.getInstance();
        for(Integer remote_id : this.validRemotes) {

            if(manager.supportsFrequency(this.frequencyMap.get(remote_id))) {
                remotes.add(remote_id);
            }
        }

        return Collections.unmodifiableSet(remotes);
    }

    @Override
    public Set<String> getSupportedKeys() {
        Set<String> collective = new HashSet<String>();
        for(InterleavedRemoteSet remoteSet : remoteSets) {
            for(Sequencer sequencer : remoteSet.sequencers) {
                // Union of every sequencer's keys; duplicates collapse in the set.
                collective.addAll(sequencer.getSupportedKeys());
            }
        }

        return collective;
    }

    @Override
    public boolean isInterleaved() {
        return true;
    }

    public InterleavedRemote(int deviceType, RemoteControlData[] remotes) {
        // The array must be non-empty; its first entry supplies the id and the starting gap.
        super(deviceType, remotes[0].id);
        gap = remotes[0].gap;

        HashMap<Integer, List<RemoteControlData>> map = new HashMap<Integer, List<RemoteControlData>>();
        for(RemoteControlData remote : remotes) {
            // A frequency of -1 still gets its own set, but that remote is left out of
            // validRemotes.
            int frequency = Code.getFrequency(remote.protocol);
            this.frequencyMap.put(remote.id, frequency);
            if(!map.containsKey(frequency)) {
                map.put(frequency, new ArrayList<RemoteControlData>());
            }

            map.get(frequency).add(remote);
            if(frequency != -1) this.validRemotes.add(remote.id);

            // Takes the largest gap across all remotes.
            gap = Math.max(gap, remote.gap);
        }

        for(Map.Entry<Integer, List<RemoteControlData>> elem : map.entrySet()) {
            List<RemoteControlData> list = elem.getValue();
            int frequency = elem.getKey();

            if(!list.isEmpty()) {
                this.remoteSets.add(new InterleavedRemoteSet(list, frequency));
            }
        }
    }

    /**
     * Tells this remote control to use a specific single remote control with the given id.
     * @param remote_id the id of the remote control we should use
     */
    public void useSingleRemote(int remote_id) {
        // With duplicate ids the last match wins; no match clears any alternate remote instead.
        RemoteControlData remoteToUse = null;
        for(InterleavedRemoteSet sequencer_set : remoteSets) {
            for(Sequencer sequencer : sequencer_set.sequencers) {
                if(sequencer.id == remote_id) {
                    remoteToUse = sequencer.remoteControlData;
                }
            }
        }

        if(remoteToUse == null) clearAlternateRemote();
        else {
            RemoteControl single_remote = new SimpleRemote(deviceType, remoteToUse);
            setAlternateRemote(remote_id, single_remote);
        }
    }
}
