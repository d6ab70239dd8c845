/* Stand-in for Flutter's BinaryMessenger (README: stubs/io/flutter): where channels set their handlers. */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
