package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Adds the app's plugins to the engine, as the Flutter tool generates this class for a Flutter app.
 */
@Keep
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.briteza.flutter_common_lib.FlutterCommonLibPlugin());
    flutterEngine.getPlugins().add(new com.lannotor.location.flutter_common_location.FlutterCommonLocationPlugin());
    flutterEngine.getPlugins().add(new com.briteza.flutter_common_utils.UtilsPlugin());
    flutterEngine.getPlugins().add(new com.briteza.flutter_common_webview.FlutterCommonWebViewPlugin());
  }
}
