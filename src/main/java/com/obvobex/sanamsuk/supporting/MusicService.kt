/*
 * Plays a list of Song items one at a time through a single MediaPlayer, steered by intent
 * actions. onStartCommand turns each action into a target index, wraps it into the list, refreshes
 * the foreground notification, and then either tears everything down for a stop or passes the
 * chosen song to play. The list, the current index and the player persist between commands.
 */
package com.obvobex.sanamsuk.supporting

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.obvobex.sanamsuk.R

/**
 * Plays the songs that MainActivity hands over. Every action arrives through
 * startForegroundService, so each start command goes foreground before it does anything else.
 */
class MusicService : Service() {
    private var songList: List<Song> = emptyList()
    private var playIndex = 0
    /**
     * Internal so tests in the same module can inspect the current player.
     */
    internal var player: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null target means the index does not move and nothing plays; this covers stop, unknown
        // actions, a null intent and a go-to index outside the list.
        val target = when (intent?.action) {
            "START_SERVICE" -> {
                @Suppress("DEPRECATION")
                songList = (intent.getSerializableExtra("PARAM_SONG_LIST") as? ArrayList<*>)
                    ?.filterIsInstance<Song>() ?: emptyList()
                intent.getIntExtra("PARAM_PLAY_INDEX", 0)
            }
            "NOTIFY_NEXT" -> playIndex + 1
            "NOTIFY_PREVIOUS" -> playIndex - 1
            "NOTIFY_GO_TO_INDEX" -> intent.getIntExtra("PARAM_PLAY_INDEX", -1).takeIf { it in songList.indices }
            else -> null
        }
        // floorMod wraps in both directions, but it needs a non-empty list because a size of zero
        // would divide by zero. With one song, next gives 1 and previous gives -1, and both become
        // 0. With three songs, previous from 0 gives 2.
        if (target != null && songList.isNotEmpty()) playIndex = Math.floorMod(target, songList.size)
        // The notification reads playIndex, so it must be built after the update to show the new
        // title.
        startForeground(NOTIFICATION_ID, notification())
        if (intent?.action == "NOTIFY_STOP") {
            release()
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
        } else if (target != null && songList.isNotEmpty()) {
            play(songList[playIndex])
        }
        // START_NOT_STICKY keeps the system from recreating the service by itself after killing
        // it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    private fun play(song: Song) {
        // Releasing first means at most one MediaPlayer is held. start waits for the asynchronous
        // prepare to finish.
        release()
        player = MediaPlayer().apply {
            setDataSource(song.url)
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    private fun release() {
        player?.release()
        player = null
    }

    private fun notification(): Notification {
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // getOrNull gives an empty title when the list is empty or the index falls outside it.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_play)
            .setContentTitle(songList.getOrNull(playIndex)?.title ?: "")
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "playback"
        private const val NOTIFICATION_ID = 1
    }
}
