/* Stand-in for Sentry Flutter's replay recorder: puts the recorder's replay id on the scope. */
package io.sentry.flutter

import io.sentry.IScope
import io.sentry.protocol.SentryId

object SentryFlutterReplayRecorder {
    fun a(recorder: U6.m_2?, scope: IScope) {
        scope.replayId = recorder?.replayId ?: SentryId.EMPTY_ID
    }
}
