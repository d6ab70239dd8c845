/* Stand-in for Flutter's engine plugin registry (README: stubs/io/flutter). */
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
