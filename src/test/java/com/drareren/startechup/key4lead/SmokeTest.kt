package com.drareren.startechup.key4lead

import android.os.Looper
import com.drareren.startechup.key4lead.activities.LoginActivity
import com.drareren.startechup.key4lead.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun splashOpensLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        println("vm=" + System.getProperty("java.vm.name"))
        assertEquals(LoginActivity::class.java.name, next.component?.className)
    }
}
