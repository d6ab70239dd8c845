package com.lannotor.skycreation

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): launches MainActivity and sends the calls in -Dcalls, separated by
 * ";", each "channel method [JSON arguments]", as the Dart side would, printing each reply.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    private fun dart(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { dart(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { dart(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    @Test
    fun start() {
        val app = launch()
        for (call in System.getProperty("calls", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            val (channel, method, json) = (call.split(Regex("\\s+"), 3) + "").take(3)
            val arguments = if (json.isEmpty()) null else dart(JSONTokener(json).nextValue())
            println("$channel $method -> ${app.call(channel, method, arguments).await()}")
        }
    }
}
