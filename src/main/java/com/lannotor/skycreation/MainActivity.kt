/*
 * Activity that takes all its behaviour from Flutter's FlutterActivity and overrides nothing.
 */
package com.lannotor.skycreation

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
