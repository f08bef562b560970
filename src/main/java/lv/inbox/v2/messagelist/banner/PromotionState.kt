/*
 * Holds a promotions loading flag and the loaded list; defaults mean idle and empty.
 */
package lv.inbox.v2.messagelist.banner

import lv.inbox.v2.promotion.data.PromotionListResponse

data class PromotionState(
    val isLoading: Boolean = false,
    val promotions: PromotionListResponse? = null
)
