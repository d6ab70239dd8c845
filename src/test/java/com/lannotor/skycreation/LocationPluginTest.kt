/*
 * Robolectric tests of the flutter_common_location channel, driven through a launched MainActivity
 * as the Dart side would drive it: GPS state, the settings screen, address searches, keyword place
 * searches and nearby place searches. Each test sends a call with call(), then await() runs the
 * main looper until the reply comes, reading value for a result and errorCode for an error.
 */
package com.lannotor.skycreation

import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationPluginTest {
    /**
     * A fresh app for each test instance; launch() empties FileProvider's cached roots before
     * starting it.
     */
    private val app = launch()

    /**
     * Waits for the reply, then maps its list of places to their titles; the cast expects each
     * place to be a map with string keys.
     */
    @Suppress("UNCHECKED_CAST")
    private fun titles(reply: Reply) = (reply.await().value as List<Map<String, Any>>).map { it["title"] }

    @Test
    fun `gpsEnabled answers 1 while GPS is on`() {
        // The shadow LocationManager reports the GPS provider as on, and the plugin answers the
        // integer 1 for that state.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals(1, app.call("flutter_common_location", "gpsEnabled").await().value)
    }

    @Test
    fun `gpsSetting opens the location settings`() {
        assertEquals(1, app.call("flutter_common_location", "gpsSetting").await().value)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun `locationSearch answers the point of the address in the city`() {
        val reply = app.call("flutter_common_location", "locationSearch", mapOf("address" to "东长安街16号", "city" to "北京"))
        assertEquals(mapOf("latitude" to 39.905058, "longitude" to 116.401474), reply.await().value)
    }

    @Test
    fun `a search that finds no address or fails is answered with an error`() {
        assertEquals("-1", app.call("flutter_common_location", "locationSearch", mapOf("address" to "东长安街16号", "city" to "上海")).await().errorCode)
        assertEquals("1901", app.call("flutter_common_location", "keyPoiSearch", mapOf("key" to "")).await().errorCode)
    }

    @Test
    fun `a newer search answers the pending one with an error and gets its own result`() {
        // This call is not awaited, so it is still pending when the second search starts; its
        // error code is checked only after the second search has answered.
        val first = app.call("flutter_common_location", "keyPoiSearch", mapOf("key" to "天安门"))
        val second = app.call("flutter_common_location", "locationSearch", mapOf("address" to "东长安街16号", "city" to "北京"))
        assertEquals(mapOf("latitude" to 39.905058, "longitude" to 116.401474), second.await().value)
        assertEquals("-1", first.errorCode)
    }

    @Test
    fun `keyPoiSearch answers the places whose titles hold the key`() {
        val reply = app.call("flutter_common_location", "keyPoiSearch", mapOf("key" to "天安门"))
        assertEquals(listOf("天安门", "天安门广场"), titles(reply))
        assertEquals(mapOf("latitude" to 39.908722, "longitude" to 116.397499, "provinceName" to "北京市", "cityName" to "北京市",
            "adName" to "东城区", "title" to "天安门", "snippet" to "东长安街"), (reply.value as List<*>)[0])
    }

    @Test
    fun `latLonPoiSearch answers the places within 500 m, leaving out one 530 m away`() {
        // 天安门广场 is 344 m from the museum and 天安门 530 m.
        val reply = app.call("flutter_common_location", "latLonPoiSearch", mapOf("latitude" to 39.905058, "longitude" to 116.401474))
        // Only these two are expected, in this order, so the place at 530 m is left out.
        assertEquals(listOf("中国国家博物馆", "天安门广场"), titles(reply))
    }
}
