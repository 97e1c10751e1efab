/*
 * Checks the two popups reached from the bottom navigation. choose picks an item on a fresh main
 * screen and checks the popup intent's class and extras, and each test then builds the popup from
 * that intent. Settings leads to PopUpWindow, whose link buttons open view intents; Chat leads to
 * PopupChat and its web view. Both popups should finish only once the main looper clock has been
 * advanced after the close click.
 */
package com.obvobex.sanamsuk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvobex.sanamsuk.activities.MainActivity
import com.obvobex.sanamsuk.activities.PopUpWindow
import com.obvobex.sanamsuk.activities.PopupChat
import com.obvobex.sanamsuk.config.donateUrl
import com.obvobex.sanamsuk.config.facebookUrl
import com.obvobex.sanamsuk.config.radioDescriptionPass
import com.obvobex.sanamsuk.config.radioTitlePass
import com.obvobex.sanamsuk.config.websiteUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PopupsTest {
    /** Chooses a bottom navigation item on the main screen and returns the popup intent it starts. */
    private fun choose(option: Int, popup: Class<out Activity>): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = option
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(popup.name, intent.component?.className)
        assertEquals(radioTitlePass, intent.getStringExtra("popuptitle"))
        assertEquals(radioDescriptionPass, intent.getStringExtra("popuptext"))
        // The default of true makes this check meaningful, since it passes only if the intent
        // carries an explicit false.
        assertFalse(intent.getBooleanExtra("darkstatusbar", true))
        return intent
    }

    private fun assertClosesAfterFade(popup: Activity, button: Int) {
        popup.findViewById<View>(button).performClick()
        // Right after the click the popup is still open. Advancing the looper by 250 ms must run
        // the delayed finish.
        assertFalse(popup.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertTrue(popup.isFinishing)
    }

    @Test
    fun settingsOpensStationInfoWithItsLinks() {
        val intent = choose(R.id.settingsOption, PopUpWindow::class.java)
        val popup = Robolectric.buildActivity(PopUpWindow::class.java, intent).setup().get()
        assertEquals(radioTitlePass, popup.findViewById<TextView>(R.id.radioName).text.toString())
        assertEquals(radioDescriptionPass, popup.findViewById<TextView>(R.id.radioDescription).text.toString())
        // Each click should start one ACTION_VIEW intent for the matching config address.
        // nextStartedActivity pops it, so every link is checked on its own.
        for ((id, url) in listOf(R.id.donateButton to donateUrl, R.id.facebook to facebookUrl, R.id.website to websiteUrl)) {
            popup.findViewById<View>(id).performClick()
            val link = shadowOf(popup).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertEquals(Uri.parse(url), link.data)
        }
        assertClosesAfterFade(popup, R.id.popup_window_button)
    }

    @Test
    fun stationInfoFallsBackWhenKeysAreMissing() {
        // An intent with an unrelated extra and neither popup key should make the popup show the
        // fallback texts Title and Text.
        val popup = Robolectric.buildActivity(PopUpWindow::class.java, Intent().putExtra("other", 1)).setup().get()
        assertEquals("Title", popup.findViewById<TextView>(R.id.radioName).text.toString())
        assertEquals("Text", popup.findViewById<TextView>(R.id.radioDescription).text.toString())
    }

    @Test
    fun chatOpensTheChatPage() {
        val intent = choose(R.id.chatOption, PopupChat::class.java)
        val chat = Robolectric.buildActivity(PopupChat::class.java, intent).setup().get()
        val web = chat.findViewById<WebView>(R.id.webView)
        // lastLoadedUrl is the address passed to the most recent loadUrl call.
        assertEquals("https://www.radio-chat.example/chat", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertNotNull(shadowOf(web).webViewClient)
        // After 600 ms of looper time the bordered card should be fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1f, chat.findViewById<CardView>(R.id.popupchat_window_view_with_border).alpha)
        assertClosesAfterFade(chat, R.id.popupchat_window_button)
    }
}
