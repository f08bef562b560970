/*
 * Turns BannerService network calls into cold flows that each emit one result per collection, with
 * the calls run on the IO dispatcher. The promotion list path also writes to PromotionListDao: a
 * fetched list replaces the stored rows, and the flow then emits what the DAO reads back.
 */
package lv.inbox.v2.messagelist.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import lv.inbox.v2.promotion.data.PromotionListDao
import lv.inbox.v2.promotion.data.PromotionListResponse

class BannerRepository(
    private val bannerService: BannerService,
    private val promotionListDao: PromotionListDao
) {

    fun getMessageListBanner(
        id: String,
        consumer: String,
        lang: String,
        age: String,
        gender: String,
        uid: String,
        did: String,
        g: String
    ) = flow {
        val bannerData = withContext(Dispatchers.IO) {
            bannerService.geMessageListBanner(id, consumer, lang, age, gender, uid, did, g)
        }

        emit(bannerData)
    }

    fun makeImpressionCall(
        url: String
    ) = flow {
        val bannerData = withContext(Dispatchers.IO) {
            bannerService.makeImpressionCall(url)
        }

        emit(bannerData)

    }


    fun getPromotionList(
        id: String,
        consumer: String,
        lang: String
    ): Flow<PromotionListResponse> = flow {
        // A failing service call is not caught here, so it reaches the collector.
        val promotionList = withContext(Dispatchers.IO){
            bannerService.getPromotionList(id, consumer, lang)
        }
        try {
            // An empty response leaves the stored rows, so the later read emits the earlier
            // promotions.
            if(promotionList.app_promotion.isNotEmpty()){
                promotionListDao.deleteAllAndInsertNew(promotionList)
            }
       }catch (
            e: Exception
        ){
            println(e)
            // When replacing fails, the flow completes without emitting.
            return@flow
        }

        try {
            val allPromotions = promotionListDao.getAllPromotions()
            emit(allPromotions)
        }catch (
            e: Exception
        ){
            println(e)
        }

    }.flowOn(Dispatchers.IO)


}
