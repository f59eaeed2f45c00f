// Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter embedding (not served).
// Plain form without message codecs: whoever plays the engine implements it, receives the
// method calls a plugin sends to Dart and keeps the handler a channel registers.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A call from the plugin to the Dart side of the channel. */
    void send(String channel, MethodCall call);

    /** The handler that Dart-side calls on the channel go to (null removes it). */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
