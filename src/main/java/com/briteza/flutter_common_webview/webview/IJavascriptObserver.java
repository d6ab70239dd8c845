package com.briteza.flutter_common_webview.webview;

/**
 * @Description: JavascriptBridge的观察者
 */
public interface IJavascriptObserver {
}
