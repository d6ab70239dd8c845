/*
 * Smoke tests for app start: the application is App, and each plugin channel registered at start
 * answers a call. A method that no handler knows falls through to notImplemented on three of the
 * channels.
 */
package com.lannotor.skycreation

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun `the app starts and each of the four channels answers`() {
        val app = launch()
        assertTrue(RuntimeEnvironment.getApplication() is App)
        assertEquals("Android ${Build.VERSION.RELEASE}", app.call("flutter_common_lib", "getPlatformVersion").await().value)
        // No proxy properties are set here, so host and port are both empty and only the separator
        // is left.
        assertEquals(":", app.call("UtilsPlugin", "getProxy").await().value)
        assertEquals(1, app.call("flutter_common_location", "gpsSetting").await().value)
        // The X5 core is downloaded at run time and is not here: a file can't be opened yet.
        assertEquals("-1", app.call("CommonWebView", "open", mapOf("url" to "a.pdf", "type" to "1")).await().errorCode)
    }

    @Test
    fun `unknown methods answer notImplemented`() {
        val app = launch()
        for (channel in listOf("flutter_common_lib", "UtilsPlugin", "flutter_common_location")) {
            assertTrue(channel, app.call(channel, "noSuchMethod").await().notImplemented)
        }
    }
}
