/*
 * Sits between callers and the Room DAO for promotion data, exposing reads as a Flow and writes as
 * full table replacement.
 */
package lv.inbox.v2.promotion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import lv.inbox.v2.promotion.data.PromotionListDao
import lv.inbox.v2.promotion.data.PromotionListResponse

class PromotionListRepository(private val promotionDao: PromotionListDao) {

    /**
     * The query runs each time the flow is collected, emitting one value.
     */
    fun getAllPromotions(): Flow<PromotionListResponse> = flow {
        emit(promotionDao.getAllPromotions())
    }

    fun insertPromotions(promotionListResponse: PromotionListResponse) {
        promotionDao.cleanTable()
        promotionDao.insert(promotionListResponse)
    }
}
