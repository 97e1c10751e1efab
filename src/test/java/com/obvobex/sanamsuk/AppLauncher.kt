/*
 * Runs MainActivity through Robolectric's full setup and prints the title, the info text and the
 * bottom navigation labels. It asserts nothing, so it always passes unless setup throws.
 */
package com.obvobex.sanamsuk

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obvobex.sanamsuk.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric, its host here, and prints what the main screen shows. */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        println(activity.findViewById<TextView>(R.id.textTitle).text)
        println(activity.findViewById<TextView>(R.id.textInfo).text)
        // Items are read by position from 0 to size minus one, so the labels print in menu order,
        // separated by " | ".
        println((0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
    }
}
