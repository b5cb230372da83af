/*
 * Sends key presses for a remote that has one burst sequence per key, taking the sequence from a
 * Sequencer built from the remote data and sizing the decay time from that sequencer's gap.
 */
package co.ralderia.sensy.infrared;

import java.util.Set;

public class SimpleRemote extends RemoteControl {
  private Sequencer sequencer;
  private int frequency;
  private int gap;

  private int largeGap = 600;

  public SimpleRemote(int _id, RemoteControlData rcd) {
    super(_id, rcd.id);
    sequencer = Sequencer.create(rcd);
    gap = sequencer.getGap();
    frequency = Code.getFrequency(rcd.protocol);
  }

  /**
   * Decay time is the part of the gap left after transmission, never below 20: with gap 100, a
   * transmit time of 30 gives 70, while 90 or 150 both give 20. With the inter-digit setting on,
   * the gap is at least 600.
   */
  private void sendSequence(BurstSequence bursts, boolean sendRepeatCode) {
    IRManager irManager = IRManager.getInstance();
    int transmitTime = (int) (bursts.size() * (1000.0f / frequency));
    int standardGap = Math.max(IRManager.getInterDigitDelay() ? largeGap : gap, gap);
    int originalGap = standardGap;
    int decayTime = 20;
    if (transmitTime <= originalGap) {
      decayTime = originalGap - transmitTime;
      decayTime = Math.max(decayTime, 20);
    }

    BurstSequence burstsCopy = bursts.clone();

    irManager.send(frequency, burstsCopy, sendRepeatCode, decayTime);
  }

  public boolean canSwitch() {
    return sequencer != null && sequencer.canSwitch();
  }

  @Override
  protected void dispatchCode(String keyName, boolean sendRepeatCode) {
    BurstSequence bursts = sequencer.getBurstSequence(keyName);
    if (bursts != null) {
      sendSequence(bursts, sendRepeatCode);
    }
  }

  @Override
  public boolean doesRemoteSupportKey(String keyName) {
    return sequencer.sequencerSupportsKey(keyName);
  }

  @Override
  public Set<String> getSupportedKeys() {
    return sequencer.getSupportedKeys();
  }

  @Override
  public boolean isInterleaved() {
    return false;
  }
}
