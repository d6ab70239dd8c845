/*
 * Application subclass whose onCreate only calls the superclass, adding no startup work of its
 * own.
 */
package com.lannotor.skycreation

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
