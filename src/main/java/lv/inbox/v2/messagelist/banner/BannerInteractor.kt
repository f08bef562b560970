/*
 * Wraps the banner, impression and promotion repository calls in flows of DataState. Each method
 * emits loading first, then one data state for each value from the repository's flow, and turns
 * any Exception thrown while fetching or collecting into an error state carrying the exception
 * message.
 */
package lv.inbox.v2.messagelist.banner

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.promotion.data.PromotionListResponse

class  BannerInteractor(
    private val accountManagerSingleton: AccountManagerSingleton,
    private val bannerRepository: BannerRepository,
) {

    /**
     * The eight arguments go unchanged to the repository; nothing runs until the returned flow is
     * collected, and each collection repeats the whole sequence.
     */
    fun getMessageListBannerExecute(id: String, consumer: String, lang: String, age: String, gender: String, uid: String, did: String, g: String) : Flow<DataState<AdsBanner>> = flow{
        emit(DataState.loading())
        try {
            val result =bannerRepository.getMessageListBanner(id, consumer, lang, age,gender, uid, did, g)
            result.collect {
                emit((DataState.data(null, data = it)))
            }
        }catch (e: Exception){
            // A null message becomes the text "null", and data already emitted stays, so a
            // collector can see data followed by an error.
            emit((DataState.error(e.message.toString())))
        }


    }


    fun makeImpressionCall(url: String) : Flow<DataState<String>> = flow{
        emit(DataState.loading())
        try {
            val result =bannerRepository.makeImpressionCall(url)
            result.collect {
                emit((DataState.data(null, data = it)))
            }
        }catch (e: Exception){
            emit((DataState.error(e.message.toString())))
        }
    }





    fun getPromotionList(id: String, consumer: String, lang: String) : Flow<DataState<PromotionListResponse>> = flow{
        emit(DataState.loading())
        try {
            // Follows the same loading, data, error sequence as the banner call.
            val result = bannerRepository.getPromotionList(id, consumer, lang)
            result.collect{
                emit((DataState.data(null, data = it)))
            }
        }catch (e: Exception){
            emit((DataState.error(e.message.toString())))
        }
    }
}
