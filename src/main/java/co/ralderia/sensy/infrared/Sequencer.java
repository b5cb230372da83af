/*
 * Turns a remote's key table into ready-made burst sequences. The static factory picks one of
 * three nested sequencers from the remote data. Each of them parses every key's code string once
 * in its constructor and stores a frozen BurstSequence per key name. Callers then ask for a key's
 * sequence, for the supported key set, or for the gap and id copied from the remote data. Only the
 * toggle variant keeps state between lookups, switching which of its two tables it reads after
 * every successful lookup.
 */
package co.ralderia.sensy.infrared;

import co.ralderia.sensy.infrared.protocol.XMP1;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class Sequencer {
  protected RemoteControlData remoteControlData;

  protected int gap;
  protected int id;

  protected boolean canSwitch = true;  // false if the protocol used is not known

  /**
   * XMP1 is checked first, so an XMP1 remote gets the XMP1 sequencer even when its toggle flag is
   * set; otherwise the toggle flag alone decides between the toggle and simple sequencers.
   */
  public static Sequencer create(RemoteControlData remoteControlData) {
    if (remoteControlData.protocol == Code.TYPE_XMP1) {
      return new XMP1Sequencer(remoteControlData);
    } else if (remoteControlData.toggleBit) {
      return new ToggleSequencer(remoteControlData);
    } else {
      return new SimpleSequencer(remoteControlData);
    }
  }

  /**
   * Reads a code with an 0x or 0X prefix as hex and anything else as decimal, so "0x1F" and "31"
   * both give 31; a malformed string or a value above Long.MAX_VALUE throws NumberFormatException
   * out of the calling constructor.
   */
  private static long parseCode(String code) {
    if (code.startsWith("0x") || code.startsWith("0X")) {
      return Long.parseLong(code.substring(2), 16);
    } else {
      return Long.parseLong(code);
    }
  }

  /**
   * Private, so the nested sequencers are the only subclasses and create() is the way to obtain
   * one.
   */
  private Sequencer(RemoteControlData rcData) {
    remoteControlData = rcData;
    id = rcData.id;
    gap = rcData.gap;
  }

  public boolean canSwitch() {
    return canSwitch;
  }

  public abstract BurstSequence getBurstSequence(String key);

  public final int getGap() {
    return gap;
  }

  public final int getID() {
    return id;
  }

  protected abstract Set<String> getSupportedKeys();

  protected abstract boolean sequencerSupportsKey(String keyName);

  /**
   * Class to represent the basic case of a single code, no toggle bit.
   */
  private static class SimpleSequencer extends Sequencer {

    private HashMap<String,BurstSequence> codes;

    public SimpleSequencer(RemoteControlData _rcd) {
      super(_rcd);
      codes = new HashMap<String, BurstSequence>();

      // An unknown protocol leaves the map empty, so every lookup returns null and no key is
      // reported as supported.
      if (!Code.isKnownProtocol(_rcd.protocol)) {
        canSwitch = false;
        return;
      }

      for(Map.Entry<String, String> entry : _rcd.keys.entrySet()) {
        String key = entry.getKey();
        long value = parseCode(entry.getValue());
        Code irCode = new Code(_rcd.protocol, value, _rcd.length);
        BurstSequence bursts = new BurstSequence();
        bursts.add(irCode);
        bursts.freeze();
        codes.put(key, bursts);
      }
    }

    @Override
    public BurstSequence getBurstSequence(String key) {
      return codes.get(key);
    }

    @Override
    protected Set<String> getSupportedKeys() {
      return new HashSet<String>(codes.keySet());
    }

    @Override
    public boolean sequencerSupportsKey(String keyName) {
      return codes.get(keyName) != null;
    }
  }

  /**
   * Class to represent the remote toggle bit. The first time a button is hit the
   * code is sent with a 0 in the toggle bit and the next time a 1. The M.O. for
   * doing this is to send 2 different individual codes.
   */
  private static class ToggleSequencer extends Sequencer {

    private HashMap<String,BurstSequence> codes;
    private HashMap<String,BurstSequence> toggleCodes;
    private boolean toggleBit = false;

    public ToggleSequencer(RemoteControlData adapterData) {
      super(adapterData);
      codes = new HashMap<String, BurstSequence>();
      toggleCodes = new HashMap<String, BurstSequence>();

      if (!Code.isKnownProtocol(adapterData.protocol)) {
        canSwitch = false;
        return;
      }

      // Each key gets two single-code sequences: the code as given and the code with the mask bits
      // flipped; with code 0x100 and mask 0x800 the second is 0x900.
      long mask = parseCode(adapterData.toggleMask);
      for(Map.Entry<String, String> entry : adapterData.keys.entrySet()) {
        String key = entry.getKey();
        long codeValue = parseCode(entry.getValue());
        Code irCode = new Code(adapterData.protocol, codeValue, adapterData.length);
        BurstSequence bursts = new BurstSequence();
        bursts.add(irCode);
        bursts.freeze();
        codes.put(key, bursts);

        irCode = new Code(adapterData.protocol, codeValue ^ mask, adapterData.length);
        bursts = new BurstSequence();
        bursts.add(irCode);
        bursts.freeze();
        toggleCodes.put(key, bursts);
      }
    }

    @Override
    public BurstSequence getBurstSequence(String key) {
      HashMap<String,BurstSequence> codesToUse = toggleBit ? toggleCodes : codes;
      BurstSequence result = codesToUse.get(key);
      // Only a successful lookup flips the state, and one flag serves all keys, so pressing key A
      // then key B sends B's flipped code; an unknown key leaves the flag unchanged.
      toggleBit = (result == null) ? toggleBit : !toggleBit ;
      return result;
    }

    @Override
    protected Set<String> getSupportedKeys() {
      return new HashSet<String>(codes.keySet());
    }

    @Override
    public boolean sequencerSupportsKey(String keyName) {
      return codes.get(keyName) != null;
    }
  }

  private static class XMP1Sequencer extends Sequencer {
    private HashMap<String,BurstSequence> codes;

    public XMP1Sequencer(RemoteControlData _rcd) {
      super(_rcd);
      codes = new HashMap();

      // This path has no known-protocol check; the toggle mask is passed with each value to
      // XMP1.generate, which builds the key's whole sequence.
      long mask = parseCode(_rcd.toggleMask);
      for(Map.Entry<String, String> entry : _rcd.keys.entrySet()) {
        String key = entry.getKey();
        long value = parseCode(entry.getValue());
        BurstSequence seq = XMP1.generate(value, mask, _rcd.length);
        seq.freeze();
        codes.put(key, seq);
      }
    }

    @Override
    public BurstSequence getBurstSequence(String key) {
      return codes.get(key);
    }

    @Override
    protected Set<String> getSupportedKeys() {
      return new HashSet<String>(codes.keySet());
    }

    @Override
    public boolean sequencerSupportsKey(String keyName) {
      return codes.get(keyName) != null;
    }
  }
}
