/*
 * Full-screen popup that shows the title and description passed in its extras over a dimmed
 * backdrop, with buttons that open the donate, Facebook and website links in whatever app handles
 * them. onCreate turns off the system transition and makes the status bar transparent, with the
 * content drawn beneath it. It then fades the backdrop from clear to black at alpha 100 over 200
 * ms while the card fades in over 500 ms. Closing, by the close button or Back, runs both fades in
 * reverse and finishes only when the backdrop fade ends, again without a system transition.
 */
package com.obvobex.sanamsuk.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import com.obvobex.sanamsuk.R
import com.obvobex.sanamsuk.config.donateUrl
import com.obvobex.sanamsuk.config.facebookUrl
import com.obvobex.sanamsuk.config.websiteUrl

class PopUpWindow : AppCompatActivity() {
    private var popupTitle: String = ""
    private var popupText: String = ""
    private var popupButton: String = ""
    private var darkStatusBar: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero for both resources removes the system's enter animation, so only the fades below
        // are seen.
        overridePendingTransition(0, 0)
        setContentView(R.layout.popup_window)

        findViewById<Button>(R.id.donateButton).setOnClickListener {
            // If no installed app can handle the ACTION_VIEW URI, startActivity throws
            // ActivityNotFoundException.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(donateUrl)))
        }
        findViewById<ImageView>(R.id.facebook).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)))
        }
        findViewById<ImageView>(R.id.website).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl)))
        }

        val extras = intent.extras
        // The "Title" and "Text" defaults apply when a key is missing; the empty string applies
        // only when the Intent carries no extras at all.
        popupTitle = extras?.getString("popuptitle", "Title") ?: ""
        popupText = extras?.getString("popuptext", "Text") ?: ""
        darkStatusBar = extras?.getBoolean("darkstatusbar", false) ?: false

        findViewById<TextView>(R.id.radioName).text = popupTitle

        findViewById<TextView>(R.id.radioDescription).text = popupText

        // Before API 21 there is no statusBarColor, so a translucent status bar is the only way to
        // show content behind it.
        if (Build.VERSION.SDK_INT in 19..20) {
            setWindowFlag(this, true)
        }
        // These flags let the layout extend under the status bar while keeping its insets stable
        // as the system bars show or hide.
        if (Build.VERSION.SDK_INT >= 19) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // On API 23 and later, a dark status bar request replaces all the visibility flags, which
        // drops LAYOUT_STABLE, to get dark icons. The translucent flag is then cleared because
        // statusBarColor has no effect while it is set. API 21 and 22 keep only the layout flags
        // set above.
        if (Build.VERSION.SDK_INT >= 21) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (darkStatusBar) {
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                window.statusBarColor = Color.TRANSPARENT
                setWindowFlag(this, false)
            }
        }

        // ArgbEvaluator blends each channel separately. Alpha runs from 0 to 100 of 255, about 39%
        // black, so at animated fraction 0.5 the backdrop is black at alpha 50.
        val colorAnimation = ValueAnimator.ofObject(
            ArgbEvaluator(),
            0,
            ColorUtils.setAlphaComponent(Color.parseColor("#000000"), 100)
        )
        colorAnimation.duration = 200 // milliseconds
        // Each frame looks up the background view again and applies the interpolated color to it.
        colorAnimation.addUpdateListener { animator ->
            findViewById<ConstraintLayout>(R.id.popup_window_background).setBackgroundColor(
                animator.animatedValue as Int
            )
        }
        colorAnimation.start()

        // Alpha is forced to 0 first so the fade always starts from invisible.
        findViewById<CardView>(R.id.popup_window_view_with_border).alpha = 0F
        findViewById<CardView>(R.id.popup_window_view_with_border).animate().alpha(1F)
            .setDuration(500)
            .setInterpolator(
                DecelerateInterpolator()
            ).start()

        findViewById<Button>(R.id.popup_window_button).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Window attributes are read, changed and written back, and the assignment to win.attributes
     * is what applies the new flags. Passing true sets FLAG_TRANSLUCENT_STATUS; passing false
     * clears only that bit.
     */
    private fun setWindowFlag(activity: Activity, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        } else {
            winParams.flags =
                winParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
        }
        win.attributes = winParams
    }

    /**
     * Does not call super, so the activity closes only from the animation listener below.
     */
    override fun onBackPressed() {

        val colorAnimation = ValueAnimator.ofObject(
            ArgbEvaluator(), ColorUtils.setAlphaComponent(
                Color.parseColor("#000000"), 100
            ), 0
        )
        colorAnimation.duration = 200 // milliseconds
        colorAnimation.addUpdateListener { animator ->
            findViewById<ConstraintLayout>(R.id.popup_window_background).setBackgroundColor(
                animator.animatedValue as Int
            )
        }

        findViewById<CardView>(R.id.popup_window_view_with_border).animate().alpha(0F)
            .setDuration(500)
            .setInterpolator(
                DecelerateInterpolator()
            ).start()

        // finish runs after the 200 ms backdrop fade, not the 500 ms card fade. At 0.4 of its
        // time, DecelerateInterpolator gives progress 1 − 0.6² = 0.64, so the card is at about
        // 0.36 alpha when the activity closes.
        colorAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                finish()
                // Called after finish so the exit also skips the system animation.
                overridePendingTransition(0, 0)
            }
        })
        colorAnimation.start()
    }

}
