package lv.inbox.v2.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.push.data.PushNotification

/**
 * Read the first envelope emitted for the push message, or null if there is none.
 */
private class NotificationHelperResolvePromotionIcoEnvelope1(
  private val helper: NotificationHelper,
  private val notification: PushNotification,
) : suspend (CoroutineScope) -> EnvelopeModel? {
  /**
   * Looks up by account email, mailbox and msguid; only the first emission is read, and an empty
   * flow yields null.
   */
  override suspend fun invoke(
    scope: CoroutineScope,
  ): EnvelopeModel? = helper.envelopeInteractor.getEnvelopeByMsguid(
    notification.email,
    notification.mailbox,
    notification.msguid,
  ).firstOrNull()
}
