/* Stand-in for the Sentry Flutter replay recorder's state: the id of the replay being recorded. */
package U6

import io.sentry.protocol.SentryId

class m_2(@JvmField val replayId: SentryId)
