/*
 * Main screen that shows the station's title and description and controls playback by sending
 * action-string Intents to MusicService. onCreate builds a one-entry song list, and only
 * START_SERVICE passes it, together with start index 0. The stop, next and previous commands carry
 * just the action. The play button's state lives in radioIsPlaying, which only this activity
 * updates and which decides whether the button shows the play or the pause icon. Bottom navigation
 * opens PopupChat or PopUpWindow, and destroying the activity sends a stop command.
 */
package com.obvobex.sanamsuk.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvobex.sanamsuk.R
import com.obvobex.sanamsuk.config.imageUrl
import com.obvobex.sanamsuk.config.radioDescriptionPass
import com.obvobex.sanamsuk.config.radioTitlePass
import com.obvobex.sanamsuk.config.radioUrlPass
import com.obvobex.sanamsuk.supporting.MusicService
import com.obvobex.sanamsuk.supporting.Song

class MainActivity : AppCompatActivity() {
    /**
     * Nullable, but onCreate sets it to false; the click handler tests it with == true, so a null
     * value also reads as stopped.
     */
    var radioIsPlaying: Boolean? = null
    private val url = radioUrlPass
    val songList = ArrayList<Song>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        radioIsPlaying = false
        // Each new instance of the activity starts with an empty list and adds this single entry,
        // so 0 is the list's only index.
        songList.add(Song(radioUrlPass, imageUrl, radioTitlePass))
        val textTitle: TextView = findViewById(R.id.textTitle)
        textTitle.text = radioTitlePass
        val textInfo: TextView = findViewById(R.id.textInfo)
        textInfo.text = radioDescriptionPass

        findViewById<ImageButton>(R.id.buttonPlay).setOnClickListener {
            // Stopping sends NOTIFY_STOP. Playing calls startSong, which resends the whole list,
            // so every press of play starts again from index 0.
            if (radioIsPlaying == true) {
                radioIsPlaying = false
                sendIntent("NOTIFY_STOP")
                findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_play)
            } else {
                radioIsPlaying = true
                findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_pause)
                startSong()
            }
        }

        // Returning true marks the tapped item as selected, and false for any other id leaves the
        // selection unchanged. The radio item is this screen, so it only returns true.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener { item ->
            if (item.itemId == R.id.radioOption) {
                true
            } else if (item.itemId == R.id.chatOption) {
                val intent = Intent(this, PopupChat::class.java)
                intent.putExtra("popuptitle", radioTitlePass)
                intent.putExtra("popuptext", radioDescriptionPass)
                // False keeps the popups' default status-bar icons; they switch to dark icons only
                // when this is true on API 23 and later.
                intent.putExtra("darkstatusbar", false)
                startActivity(intent)

                true
            } else if (item.itemId == R.id.settingsOption) {
                val intent = Intent(this, PopUpWindow::class.java)
                intent.putExtra("popuptitle", radioTitlePass)
                intent.putExtra("popuptext", radioDescriptionPass)
                intent.putExtra("darkstatusbar", false)
                startActivity(intent)

                true
            } else {
                false
            }

        }

    }

    fun startSong() {
        val intent = Intent(this, MusicService::class.java)
        intent.putExtra("PARAM_SONG_LIST", songList)
        intent.putExtra("PARAM_PLAY_INDEX", 0)
        intent.action = "START_SERVICE"
        // On Android 8.0 and later, a service started this way must call startForeground within a
        // few seconds or the system stops it.
        ContextCompat.startForegroundService(this, intent)
    }

    /**
     * Takes a View so it can be wired up as a layout onClick handler.
     */
    fun nextSong(view: View) {
        sendIntent("NOTIFY_NEXT")
    }

    fun prevSong(view: View) {
        sendIntent("NOTIFY_PREVIOUS")
    }

    fun goToIndex(view: View) {
        val intent = Intent(this, MusicService::class.java)
        intent.action = "NOTIFY_GO_TO_INDEX"
        intent.putExtra("PARAM_PLAY_INDEX", 1)
        ContextCompat.startForegroundService(this, intent)
    }

    fun stopSong(view: View) {
        sendIntent("NOTIFY_STOP")
    }

    /**
     * Shared by every command that needs no extras; the Intent carries only the action string.
     */
    fun sendIntent(action: String) {
        val intent = Intent(this, MusicService::class.java)
        intent.action = action
        ContextCompat.startForegroundService(this, intent)
    }

    fun disconnectService() {
        sendIntent("NOTIFY_STOP")
    }

    /**
     * Sends NOTIFY_STOP whenever this activity is destroyed, whether the user left it or the
     * system destroyed it.
     */
    override fun onDestroy() {
        super.onDestroy()
        disconnectService()
    }

    /**
     * Replaces whatever fragment is in fragmentContainer without adding to the back stack, so Back
     * does not bring back the previous one.
     */
    private fun loadFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }
}
