/*
 * Checks the main screen right after setup: the station title and description come from config,
 * the play button shows the play icon, and the three navigation labels appear in order. It then
 * switches to Chat and back, and expects Radio to stay selected with nothing new started and the
 * activity still running.
 */
package com.obvobex.sanamsuk

import android.widget.ImageButton
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvobex.sanamsuk.activities.MainActivity
import com.obvobex.sanamsuk.config.radioDescriptionPass
import com.obvobex.sanamsuk.config.radioTitlePass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Test
    fun showsTheStationAndKeepsItOnRadio() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(radioTitlePass, activity.findViewById<TextView>(R.id.textTitle).text.toString())
        assertEquals(radioDescriptionPass, activity.findViewById<TextView>(R.id.textInfo).text.toString())
        val play = activity.findViewById<ImageButton>(R.id.buttonPlay)
        // createdFromResId reports which drawable resource the button was given, so the icon is
        // compared by resource id.
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(listOf("Radio", "Chat", "Settings"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })

        // Away to Chat and back: Radio is only selected again when its branch returns true.
        nav.selectedItemId = R.id.chatOption
        // Popping the Chat popup intent here empties the queue, so the null checks below see only
        // what returning to Radio starts.
        shadowOf(activity).nextStartedActivity
        nav.selectedItemId = R.id.radioOption
        assertEquals(R.id.radioOption, nav.selectedItemId)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(shadowOf(activity).nextStartedService)
        assertFalse(activity.isFinishing)
    }
}
