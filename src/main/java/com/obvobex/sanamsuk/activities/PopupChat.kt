/*
 * Popup activity that hosts a chat web page in a WebView inside a card over a dimmed backdrop. It
 * handles the window the same way PopUpWindow does: no system transitions, and a transparent
 * status bar with the content drawn beneath it. It also shows dark status-bar icons on API 23 and
 * later when the darkstatusbar extra is true. The backdrop fades to black at alpha 100 in 200 ms
 * while the card fades in over 500 ms. The close button or Back reverses both fades and finishes
 * when the backdrop fade completes.
 */
package com.obvobex.sanamsuk.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import com.obvobex.sanamsuk.R

class PopupChat : AppCompatActivity() {
    private var popupTitle: String = ""
    private var popupText: String = ""
    private var darkStatusBar: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Disables the enter animation so the fades below take its place.
        overridePendingTransition(0, 0)
        setContentView(R.layout.popup_chat)

        val webView: WebView = findViewById(R.id.webView)
        webView.loadUrl("https://www.radio-chat.example/chat")
        webView.settings.javaScriptEnabled = true
        // Without a WebViewClient, links tapped in the page would open in an external app instead
        // of staying in this WebView.
        webView.webViewClient = WebViewClient()

        val extras = intent.extras
        // Reads the same extras that MainActivity sends. The getString defaults apply for each
        // missing key, while "" or false apply only when there are no extras at all.
        popupTitle = extras?.getString("popuptitle", "Title") ?: ""
        popupText = extras?.getString("popuptext", "Text") ?: ""
        darkStatusBar = extras?.getBoolean("darkstatusbar", false) ?: false

        // API 19 and 20 have no statusBarColor, so translucency is what exposes content behind the
        // status bar.
        if (Build.VERSION.SDK_INT in 19..20) {
            setWindowFlag(this, true)
        }
        if (Build.VERSION.SDK_INT >= 19) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // On API 23 and later, a true darkstatusbar swaps in LIGHT_STATUS_BAR for dark icons and
        // loses LAYOUT_STABLE. Clearing the translucent flag lets the transparent color take
        // effect.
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

        // Interpolates from fully clear to black with alpha 100 of 255; for example, at 100 ms the
        // backdrop alpha is about 50.
        val colorAnimation = ValueAnimator.ofObject(
            ArgbEvaluator(),
            0,
            ColorUtils.setAlphaComponent(Color.parseColor("#000000"), 100)
        )
        colorAnimation.duration = 200 // milliseconds
        colorAnimation.addUpdateListener { animator ->
            findViewById<ConstraintLayout>(R.id.popup_chat_background).setBackgroundColor(
                animator.animatedValue as Int
            )
        }
        colorAnimation.start()

        // Starts the card invisible so the 500 ms fade-in shows from its very first frame.
        findViewById<CardView>(R.id.popupchat_window_view_with_border).alpha = 0F
        findViewById<CardView>(R.id.popupchat_window_view_with_border).animate().alpha(1F)
            .setDuration(500)
            .setInterpolator(
                DecelerateInterpolator()
            ).start()

        findViewById<Button>(R.id.popupchat_window_button).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The flags are changed on the window's attributes object and take effect only when it is
     * assigned back. Passing false removes only FLAG_TRANSLUCENT_STATUS.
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
     * Skips super so the exit waits for the fade; finish comes from the listener added below.
     */
    override fun onBackPressed() {

        val colorAnimation = ValueAnimator.ofObject(
            ArgbEvaluator(), ColorUtils.setAlphaComponent(
                Color.parseColor("#000000"), 100
            ), 0
        )
        colorAnimation.duration = 200 // milliseconds
        colorAnimation.addUpdateListener { animator ->
            findViewById<ConstraintLayout>(R.id.popup_chat_background).setBackgroundColor(
                animator.animatedValue as Int
            )
        }

        findViewById<CardView>(R.id.popupchat_window_view_with_border).animate().alpha(0F)
            .setDuration(500)
            .setInterpolator(
                DecelerateInterpolator()
            ).start()

        // The listener is on the 200 ms backdrop fade, so the activity closes while the 500 ms
        // card fade is still only partway done.
        colorAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                finish()
                // After finish, zero animations stop the system exit transition from replacing the
                // fade.
                overridePendingTransition(0, 0)
            }
        })
        colorAnimation.start()
    }

}
