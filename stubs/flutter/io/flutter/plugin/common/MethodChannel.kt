// Stand-in for Flutter's embedding (io.flutter.plugin.common.MethodChannel), which no package registry
// serves: only the Result callback that MainThreadResult wraps, with the members it calls.
package io.flutter.plugin.common

/**
 * Unlike Flutter's MethodChannel, which is built from a BinaryMessenger and a channel name, this
 * stub takes no arguments and has no members besides Result.
 */
class MethodChannel {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}
