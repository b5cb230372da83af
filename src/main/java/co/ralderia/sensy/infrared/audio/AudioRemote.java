/*
 * Sends IR codes through a dongle on the headphone jack by turning them into audio. Bursts handed
 * to transmit() between startTransaction() and finishTransaction() collect in a buffer. Finishing
 * packs each code and its following gap into a 12-byte record, has FSKAudioTrackBuilder render the
 * records into one AudioTrack, and queues that track. Tracks play one at a time: a notification
 * marker near the end, backed by a 200 ms polling runnable, stops and releases the finished track
 * and starts the next. Separate calls raise the music stream to full volume and later restore it.
 */
package co.ralderia.sensy.infrared.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Pair;

import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.infrared.BurstSequence;
import co.ralderia.sensy.infrared.Code;
import co.ralderia.sensy.infrared.ConsumerIRManager;
import co.ralderia.sensy.infrared.Gap;
import co.ralderia.sensy.infrared.IBurst;
import co.ralderia.sensy.infrared.IRManager;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class AudioRemote extends ConsumerIRManager implements AudioTrack.OnPlaybackPositionUpdateListener {
  /**
   * Frame at which the current track counts as finished; both the marker callback and the polling
   * check use it.
   */
  private int endFrame;
  private boolean sendingInProgress = false;
  private BurstSequence buffer = new BurstSequence();
  private Queue<Pair<AudioTrack, Integer>> tracks = new ArrayDeque<Pair<AudioTrack, Integer>>();
  private AudioTrack track;
  private Runnable doubleCheckProgressRunnable = new Runnable() {
    @Override
    public void run() {
      doubleCheckProgress();
    }
  };
  private int oldVolume = -1;
  private boolean volumeSet = false;
  private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange(int focusChange) {
      if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        LOGGER.info("Got Audio Focus");
      } else {
        LOGGER.info("Lost Audio Focus");
      }
    }
  };

  /**
   * Any communication with the consumer IR device belongs here: encoding commands and pushing them
   * down the wire.
   */
  private void commitMessages() {
    // Each record is a type byte, a length byte, the 8-byte data and a 2-byte gap, 12 bytes in
    // all. A code with no gap after it is still sent with its gap bytes left zero, and a gap with
    // no code before it is logged and dropped.
    buffer = buffer.optimize();
    List<IBurst> bursts = buffer.getBursts();
    if (!bursts.isEmpty()) {
      List<byte[]> codes = new ArrayList<byte[]>();
      ByteBuffer codeBuffer = null;
      for(IBurst burst : bursts) {
        if (burst instanceof Code) {
          if (codeBuffer != null) {
            codes.add(codeBuffer.array());
          }
          codeBuffer = ByteBuffer.allocate(12);
          Code c = (Code) burst;
          codeBuffer.put((byte) c.type);
          codeBuffer.put((byte) c.length);
          codeBuffer.putLong(c.data);
        } else {
          Gap g = (Gap) burst;
          if (codeBuffer != null) {
            codeBuffer.putShort((short) g.length);
            codes.add(codeBuffer.array());
            codeBuffer = null;
          } else {
            LOGGER.info("Whoops");
          }
        }
      }

      if (codeBuffer != null) {
        codes.add(codeBuffer.array());
      }

      // All records of one transaction go into a single track, which is queued so it waits while
      // another track is still playing.
      Pair<AudioTrack, Integer> buildOutput = FSKAudioTrackBuilder.buildTrack(codes);
      codes.clear();
      tracks.add(buildOutput);
      processAudioTracks();
    }
  }

  /**
   * Fallback for a marker callback that does not arrive: it reposts itself every 200 ms and ends
   * the track once the playhead passes endFrame, and onMarkerReached removes the pending repost.
   * If the track throws IllegalStateException, the check is skipped but the repost stays queued.
   */
  private void doubleCheckProgress() {
    LOGGER.info("Play State: " + track.getPlayState());
    SensySDK.postDelayed(doubleCheckProgressRunnable, 200);
    try {
      if (track.getPlaybackHeadPosition() > endFrame) {
        onMarkerReached(track);
      }
    } catch (IllegalStateException e) {
      return;
    }
  }

  @Override
  public void finishTransaction() {
    commitMessages();
  }

  @Override
  public String getOutputPath() {
    return "Audio Dongle";
  }

  @Override
  public boolean hasIRSupport() {
    return true;
  }

  @Override
  public boolean isUsable() {
    AudioManager manager = (AudioManager) IRManager.getContext().getSystemService(Context.AUDIO_SERVICE);
    return manager.isWiredHeadsetOn();
  }

  /**
   * We only do playback one track at a time so we can kick off the next track upon completion.
   */
  private void processAudioTracks() {
    if (sendingInProgress || tracks.isEmpty()) {
      return;
    }
    Pair<AudioTrack, Integer> track = tracks.poll();
    this.track = track.first;
    this.track.setPlaybackPositionUpdateListener(this, IRManager.getInstance().getHandler());
    // The marker sits 300 frames before the end; at 44100 frames per second a 24786-frame track
    // gives endFrame 24486 and a first poll after 555 ms.
    endFrame = track.second - 300;
    this.track.setNotificationMarkerPosition(endFrame);
    long progress = endFrame * 1000 / 44100;
    SensySDK.postDelayed(doubleCheckProgressRunnable, progress);
    sendingInProgress = true;
    this.track.play();
    LOGGER.info("Sending Code via Audio Jack.");
  }

  @Override
  public void onMarkerReached(AudioTrack audioTrack) {
    LOGGER.info("Finished Sending via Audio Jack.");
    SensySDK.removeCallbacks(doubleCheckProgressRunnable);
    try {
      track.stop();
    } catch (IllegalStateException e) {
      // Guess it wasn't playing. All good.
    }
    // Clearing the flag before processAudioTracks is what lets the next queued track start.
    track.release();
    sendingInProgress = false;
    processAudioTracks();
  }

  @Override
  public void onPeriodicNotification(AudioTrack audioTrack) {
    // Do nothing.
  }

  /**
   * Only undoes an earlier setAudioPlayVolume: it restores the saved music volume and gives up
   * audio focus.
   */
  public void resetAudioPlayVolume() {
    if (volumeSet) {
      volumeSet = false;
      AudioManager audioManager = (AudioManager) IRManager.getContext().getSystemService(Context.AUDIO_SERVICE);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
      LOGGER.info("Volume reset to " + oldVolume);
      audioManager.abandonAudioFocus(focusChangeListener);
    }
  }

  /**
   * We want max volume.
   */
  public void setAudioPlayVolume() {
    // The flag stops a second call from saving the already raised volume as the one to restore.
    if (!volumeSet) {
      volumeSet = true;
      AudioManager audioManager = (AudioManager) IRManager.getContext().getSystemService(Context.AUDIO_SERVICE);
      oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      LOGGER.info("oldVolume set to " + oldVolume);
      int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
      LOGGER.info("Volume set to " + maxVolume);
      audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }
  }

  /**
   * Starts the transaction with the consumer IR device that talks to subject.
   *
   * @param subject The subject to begin a transaction with.
   */
  @Override
  public void startTransaction(int subject) {
    // Each transaction starts from an empty buffer, dropping anything that was not yet committed.
    buffer = new BurstSequence();
  }

  @Override
  public boolean supportIRBursts() {
    return true;
  }

  @Override
  public boolean supportIRFrequency(int freq) {
    return true;
  }

  @Override
  public void transmit(int freq, int[] freqs) {
    // Not supported.
  }

  /**
   * Transmits a sequence of IR bursts
   *
   * @param bursts The bursts to transmit.
   */
  @Override
  public void transmit(BurstSequence bursts) {
    buffer.add(bursts);
  }
}
