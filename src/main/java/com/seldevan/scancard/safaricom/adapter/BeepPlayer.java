/*
 * Plays a short beep from a raw resource through the music stream, but only while the
 * "preferences_play_beep" setting is on and the ringer is in normal mode. The constructor calls
 * refresh, which reads that setting and builds the MediaPlayer the first time the beep is enabled.
 * playBeep then just restarts the prepared player. Call refresh again to pick up a changed
 * setting; the player is kept once built.
 */
package com.seldevan.scancard.safaricom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.seldevan.scancard.safaricom.R;

import java.io.IOException;

/** Plays the beep sound when it is enabled in the preferences. */
public final class BeepPlayer {

  private static final String TAG = "BeepPlayer";

  private final Activity activity;
  private MediaPlayer player;
  /**
   * Set on each refresh; it can be false while a player already exists, which is why playBeep
   * checks it first.
   */
  private boolean beepEnabled;

  /**
   * @param activity activity to use for context and resolving preferences
   */
  public BeepPlayer(Activity activity) {
    this.activity = activity;
    player = null;
    refresh();
  }

  private static MediaPlayer createPlayer(Context context) {
    MediaPlayer player = new MediaPlayer();
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // Rewinding on completion lets the next start() replay the beep from its beginning instead of
    // from its end.
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        mp.seekTo(0);
      }
    });

    AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
    try {
      player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      file.close();
      // 0.10 is a tenth of the stream volume, so the beep stays quiet relative to other media.
      player.setVolume(0.10f, 0.10f);
      player.prepare();
    } catch (IOException ioe) {
      Log.w(TAG, ioe);
      // A load failure yields null; playBeep then stays silent instead of failing.
      player = null;
    }
    return player;
  }

  public void playBeep() {
    if (!beepEnabled) {
      return;
    }

    if (player != null) {
      player.start();
    }
  }

  private static boolean shouldPlayBeep(SharedPreferences preferences, Context activity) {
    // Defaults to true when the key was never written; SettingsAdapter's beep checkbox writes this
    // same key.
    boolean shouldPlayBeep = preferences.getBoolean("preferences_play_beep", true);
    if (shouldPlayBeep) {
      AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      // Silent and vibrate ringer modes suppress the beep even when the setting is on.
      if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
        shouldPlayBeep = false;
      }
    }
    return shouldPlayBeep;
  }

  public void refresh() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    beepEnabled = shouldPlayBeep(preferences, activity);
    // The player is built only once; a later refresh that turns the beep off keeps the existing
    // player.
    if (beepEnabled && player == null) {
      // Points the activity's volume keys at the music stream, which is the stream the beep plays
      // on.
      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      player = createPlayer(activity);
    }
  }

}
