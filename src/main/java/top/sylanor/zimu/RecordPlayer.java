/*
 * Plays one recording file at a time. Each call releases the previous player, builds a new one,
 * prepares it synchronously and starts it. The player is released again on completion or on any
 * failure, so mediaPlayer is null whenever nothing plays.
 */
package top.sylanor.zimu;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

//播放录音
public class RecordPlayer {

    private final String TAG = "RecordPlayer";

    private final Context context;
    private MediaPlayer mediaPlayer;

    public RecordPlayer(Context context) {
        this.context = context;
    }

    public void playRecordFile(File file) {
        // Releasing first means a second call cuts off the recording still playing instead of
        // overlapping it.
        stop();
        mediaPlayer = new MediaPlayer();
        // Registered before preparing, so a file that plays to its end also frees the player.
        mediaPlayer.setOnCompletionListener(mp -> stop());
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            Log.e(TAG, "playRecordFile:" + file);
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "playRecordFile failed:" + file, e);
            stop();
        }
    }

    /**
     * Does nothing when mediaPlayer is already null, so completion, failure and a new play may
     * each call it.
     */
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
