/*
 * Audio playback service that can be both started and bound. A start with action "action.PLAY"
 * reads the path and content id from extras, resets the shared MediaPlayer and prepares it
 * asynchronously. onPrepared marks the player prepared and broadcasts "action.PLAY" locally, after
 * which bound clients drive play, pause and stop through LocalBinder. Pause and stop report the
 * seconds listened through Utils.hitContentAccessed, and completion either broadcasts
 * "action.STOP" or stops playback itself.
 */
package com.cysaro.dronalite.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.cysaro.dronalite.Utils.Utils;

import app.config.StoragePaths;
import app.db.DbManager;
import app.core.SessionState;

import java.io.IOException;

import org.json.JSONObject;

public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public MediaPlayer mediaPlayer = null;
    public final IBinder binder = new LocalBinder();
    /**
     * MediaPlayer has no state query, so this flag records that onPrepared has run; reset, stop
     * and release clear it.
     */
    public boolean prepared;
    public String dataSource = null;
    /**
     * Content id sent in watch-time reports; it is replaced on each play start.
     */
    public String cid = "";

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // Release frees the native player, and nulling it makes isPlaying return false
            // afterwards.
            mediaPlayer.release();
            mediaPlayer = null;
            setPrepared(false);
        }
        super.onDestroy();
    }


    @Override
    public void onLowMemory() {

    }


    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            // The player is recreated if it was released, so a bound client always gets a usable
            // instance.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            return MediaPlayerService.this;
        }
    }




    public void play() {
        if (isPrepared()) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } else {
            // When unprepared, prepare reuses the last dataSource. onPrepared only sets the flag
            // and broadcasts, so playback starts only on a later play call.
            prepare();
        }

    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            // The position is in milliseconds, so integer division gives whole seconds: 2500 ms
            // gives 2 and reports, while 800 ms gives 0 and skips the report.
            int time = (getCurrentPosition() / 1000);
            if (time > 0) {
                reportWatchTime();
            }
            mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (isPrepared()) {
            int time = (getCurrentPosition() / 1000);
            if (time > 0) {
                reportWatchTime();
            }
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
        }
        // Reset returns the player to idle from any state so a later setDataSource is accepted.
        if (mediaPlayer != null)
            mediaPlayer.reset();
        setPrepared(false);
    }

    public void seekTo(int seconds) {
        mediaPlayer.seekTo(seconds);
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public void prepare(){
        try {
            // setDataSource is accepted only in the idle state, so this path relies on an earlier
            // reset, such as the one stopPlayback performs.
            if (dataSource.contains("http://") || dataSource.contains("https://")) {
                // Sources containing http or https are treated as network streams and routed to
                // the music stream.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // A partial wake lock keeps the CPU running during playback, which requires the
            // WAKE_LOCK permission.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.prepareAsync();
        }catch(Exception e)  {
            Utils.logException(e, "", "");
        }

    }

    public boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return isPrepared() && !mediaPlayer.isPlaying();
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When a content id is open, stopping is left to whatever handles "action.STOP". Otherwise
        // the service stops playback and removes its foreground notification itself.
        if(StoragePaths.getOpenedCid()!=null)  {
            Utils.sendLocalBroadcast("action.STOP", this, null);
        }  else   {
            stopPlayback();
            stopForeground(true);
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, so errors follow the
        // completion path.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or the null intent of a sticky restart, only returns START_STICKY
        // without touching the player.
        if (intent != null && intent.getAction().equals("action.PLAY")) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {

                dataSource = intent.getExtras().getString("path");
                cid = intent.getExtras().getString("cid");
                // The reset comes first so that setDataSource is legal in whatever state the
                // previous track left the player.
                mediaPlayer.reset();
                setPrepared(false);
                if (dataSource.contains("http://") || dataSource.contains("https://")) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                mediaPlayer.setDataSource(dataSource);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                Utils.logException(e, "", "");
            } catch (IOException e) {
                Utils.logException(e, "", "");
            } catch (IllegalStateException e) {
                Utils.logException(e, "", "");
            }
        }
        return START_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPrepared(true);
        Utils.sendLocalBroadcast("action.PLAY", this, null);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    public final void reportWatchTime() {
        Utils.hitContentAccessed(this, buildWatchedJson(getCurrentPosition() / 1000));
    }

    /**
     * Builds an object with type "audioWatched" and a data object holding uid, channelid, cid,
     * watch_from "App" and time_spent as a string, so 42 becomes "42". Exceptions are swallowed,
     * so a partly filled object can still be returned.
     */
    public final String buildWatchedJson(int time) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("type", "audioWatched");
            data.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(MediaPlayerService.this)));
            data.put("channelid", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(MediaPlayerService.this), MediaPlayerService.this));
            data.put("cid", this.cid);
            data.put("time_spent", time + "");
            data.put("watch_from", "App");
            json.put("data", data);
        } catch (Exception e) {
        }
        return json.toString();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public String getCurrentCid(){
        return cid;
    }

}
