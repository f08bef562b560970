package lv.inbox.v2.push

import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.promotion.data.PromotionListResponse

/**
 * True once the promotion list state is no longer loading.
 */
private class NotificationHelperRefreshPromotionFeedFromServer21 : suspend (DataState<PromotionListResponse>) -> Boolean {
  /**
   * Any state whose isLoading is false counts, whatever data it carries.
   */
  override suspend fun invoke(
    state: DataState<PromotionListResponse>,
  ): Boolean = !state.isLoading
}
