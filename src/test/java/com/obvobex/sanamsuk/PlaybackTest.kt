/*
 * Drives MainActivity's playback controls and passes the recorded intents to a MusicService built
 * separately, because Robolectric queues started services instead of running them. deliver feeds
 * each intent to onStartCommand and idles the main looper so the asynchronous prepare completes
 * and the shadow player reaches STARTED. One test covers play and stop from the button; the other
 * covers next, previous, go-to-index and activity destruction.
 */
package com.obvobex.sanamsuk

import android.app.Notification
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import com.obvobex.sanamsuk.activities.MainActivity
import com.obvobex.sanamsuk.config.imageUrl
import com.obvobex.sanamsuk.config.radioTitlePass
import com.obvobex.sanamsuk.config.radioUrlPass
import com.obvobex.sanamsuk.supporting.MusicService
import com.obvobex.sanamsuk.supporting.Song
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @Before
    fun knowTheStream() {
        // Registering the stream with addMediaInfo lets the shadow player accept that URL. The
        // MediaInfo gives a 60000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radioUrlPass), ShadowMediaPlayer.MediaInfo(60000, 0))
    }

    /** Hands the next intent that the app sent to MusicService to the running service. */
    private fun deliver(service: MusicService): Intent {
        // nextStartedService removes the intent from the application's queue, so successive calls
        // hand over the intents in the order they were sent.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        service.onStartCommand(intent, 0, 1)
        // Idling runs the posted prepare callback, which calls start.
        shadowOf(Looper.getMainLooper()).idle()
        return intent
    }

    private fun assertPlayingStation(player: MediaPlayer?) {
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        assertEquals(DataSource.toDataSource(radioUrlPass), shadowOf(player).dataSource)
    }

    @Test
    fun playButtonStartsAndStopsTheStation() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = activity.findViewById<ImageButton>(R.id.buttonPlay)
        button.performClick()
        assertEquals(R.drawable.ic_pause, shadowOf(button.drawable).createdFromResId)
        val service = Robolectric.buildService(MusicService::class.java).create().get()
        val start = deliver(service)
        assertEquals("START_SERVICE", start.action)
        assertEquals(MusicService::class.java.name, start.component?.className)
        assertEquals(arrayListOf(Song(radioUrlPass, imageUrl, radioTitlePass)), start.getSerializableExtra("PARAM_SONG_LIST"))
        assertEquals(0, start.getIntExtra("PARAM_PLAY_INDEX", -1))
        // Kept in a local so the same player can be checked after the stop, when service.player is
        // already null.
        val player = service.player
        assertPlayingStation(player)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(radioTitlePass, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        button.performClick()
        assertEquals(R.drawable.ic_play, shadowOf(button.drawable).createdFromResId)
        assertEquals("NOTIFY_STOP", deliver(service).action)
        // END is the shadow state after release, which shows the stop released this very player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun controlsWrapRoundTheOneSongAndIgnoreAnIndexOutsideIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val view = activity.findViewById<View>(R.id.buttonPlay)
        val service = Robolectric.buildService(MusicService::class.java).create().get()

        // A control that comes before any list plays nothing.
        activity.nextSong(view)
        deliver(service)
        assertNull(service.player)

        activity.startSong()
        deliver(service)
        val first = service.player
        // assertSame can hold only if the service drops this index, because any accepted target
        // makes play build a new MediaPlayer.
        activity.goToIndex(view)
        deliver(service)
        assertSame(first, service.player)
        assertPlayingStation(first)

        // With one song, next and previous both wrap back to index 0, yet each still builds a
        // fresh player, hence assertNotSame.
        for (control in listOf(activity::nextSong, activity::prevSong)) {
            val before = service.player
            control(view)
            deliver(service)
            assertNotSame(before, service.player)
            assertPlayingStation(service.player)
        }

        // Destroying the activity is expected to send NOTIFY_STOP, after which release leaves
        // service.player null.
        controller.destroy()
        assertEquals("NOTIFY_STOP", deliver(service).action)
        assertNull(service.player)
    }
}
