/*
 * Shows a splash screen for two seconds and then opens the dashboard when a session token is
 * stored, or the login screen when there is none. The countdown is cancelled in onPause and
 * started again in onResume. Because each tick saves the time still left, leaving the screen and
 * coming back continues the wait and does not restart the full two seconds.
 */
package com.drareren.startechup.key4lead.activities

import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import com.drareren.startechup.key4lead.LeadApp
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.utils.ActivityUtils

class SplashActivity : AppCompatActivity() {

    private lateinit var splashTimer: CountDownTimer
    /**
     * Holds the time still to wait; it starts at 2000 ms and each tick lowers it.
     */
    private var limit: Long = 1000 * 2 // remaining splash time in milliseconds

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        supportActionBar?.hide()
    }

    override fun onResume() {
        super.onResume()
        splashTimer = startSplash(limit)
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while the screen is hidden, so nextPage cannot run in the
        // background.
        splashTimer.cancel()
    }

    private fun startSplash(initialLimit: Long): CountDownTimer {
        return object : CountDownTimer(initialLimit, 1000) {
            override fun onFinish() {
                nextPage()
            }

            override fun onTick(millisUntilFinished: Long) {
                // For example, if the screen is paused after the tick that reports 1000 ms, the
                // next onResume starts a new 1000 ms countdown.
                limit = millisUntilFinished
            }
        }.start()
    }

    private fun nextPage() {
        if ((application as LeadApp).repoManager.pref.getSessionToken() != null) {
            ActivityUtils.startDashboard(this)
        } else {
            ActivityUtils.startLogin(this)
        }
        // Finishing the splash takes it off the back stack, so Back from the next screen does not
        // return here.
        finish()
    }
}
