/*
 * Loads banner and promotion data for the active account through BannerInteractor and exposes it
 * as UI state: two Compose states for top banner and promotions, plus a StateFlow for the full
 * banner. Request parameters come from the active account's AccountManager user data. Each method
 * returns early without changing state when no account is active. Impression URLs of received
 * banners are reported back through the interactor. A timestamp saved by setLastTimeToShow keeps
 * getMessageListBannerUrl from fetching for three minutes.
 */
package lv.inbox.v2.messagelist.banner

import android.accounts.AccountManager
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import lv.inbox.v2.login.AccountManagerSingleton

@HiltViewModel
class MessageListBannerViewModel
@Inject
constructor(
    private val bannerInteractor: BannerInteractor,
    private val accountManagerSingleton: AccountManagerSingleton
) : ViewModel() {
    // Both trackers start null, so the first call of either reset method only records a name and
    // never clears state.
    private var lastKnownAccountName: String? = null
    private var lastKnownFolderName: String? = null

    // Clears all banner and promotion states
    fun resetBannerState() {
        bannerState.value = BannerState()
        _fullBannerState.value = BannerState()
        promotionState.value = PromotionState()
    }

    // Resets banner state when the account name changes
    fun resetBannerStateIfAccountChanged(accountName: String?) {
        // Example: null then "a" records "a" with no reset; "a" then "b" resets; "a" then null
        // also resets, because only the stored value must be non-null.
        if (lastKnownAccountName != null && lastKnownAccountName != accountName) { // Reset banner state if accountName is different
            resetBannerState()
        }
        lastKnownAccountName = accountName // Update last known account name
    }

    // Tracked apart from the account name, yet a change of either one clears all three states.
    fun resetBannerStateIfFolderChanged(folderName: String?) {
        // Reset banner state if folderName is different
        if (lastKnownFolderName != null && lastKnownFolderName != folderName) {
            resetBannerState()
        }
        lastKnownFolderName =
            folderName // Update last known folder name
    }

    // Promotion list state
    val promotionState = mutableStateOf(PromotionState())
    // The locale falls back to "en" when the account has no language entry.
    fun getPromotionList(id: String = PROMOTION_IDENTIFIER) {
        val lastClickedAccount = accountManagerSingleton.activeAccountOrNull ?: return
        val appId = "YOUR_APP_ID"
        val locale = AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "language") ?: "en"
        // Each call starts a new collection in viewModelScope, so overlapping calls all write to
        // promotionState and the last emission wins; onStart marks loading before the first
        // emission.
        bannerInteractor.getPromotionList(id, appId, locale).onStart {
            promotionState.value = promotionState.value.copy(isLoading = true)
        }.onEach { result ->
            promotionState.value = promotionState.value.copy(isLoading = result.isLoading)
            // Emissions without data only copy isLoading, so the previous promotion list stays
            // visible until new data arrives.
            result.data?.let { item ->
                promotionState.value = promotionState.value.copy(promotions = result.data)
            }
        }.catch { e ->
            Log.e("PromotionList", e.message.toString())
            // Upstream failures only clear the loading flag and keep any promotions already shown.
            promotionState.value = promotionState.value.copy(isLoading = false)
        }.launchIn(viewModelScope)
    }

    //For full banner state
    private val _fullBannerState = MutableStateFlow(BannerState())
    // Read-only view for collectors; writes go through _fullBannerState only.
    val fullBannerState: StateFlow<BannerState> = _fullBannerState
    fun getFullBannerUrl(id: String) {
        val lastClickedAccount = accountManagerSingleton.activeAccountOrNull ?: return
        // The consent value is stored as a string, so anything other than "true" (any case) counts
        // as no consent.
        val isLocationAccepted = AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "is_location_accepted")?.toBoolean() == true
        // Without consent, age and gender are sent as the literal "null". With consent, a missing
        // age becomes "0" and a missing gender "null".
        val age = if (isLocationAccepted) AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "age") ?: "0" else "null"
        val gender = if (isLocationAccepted) AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "gender") ?: "null" else "null"
        // Consent goes to the request as "1" or "0".
        val isLocationAcceptedValue = if (isLocationAccepted) "1" else "0"
        try {
            // getPromotionList only starts a flow in viewModelScope, so this IO coroutine finishes
            // at once; each banner request also refreshes promotions.
            val getPromotionListJob = CoroutineScope(Dispatchers.IO).launch {
                getPromotionList()
            }
            val appId = "YOUR_APP_ID"
            val locale = AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "language") ?: "en"
            // A missing id or domain id is sent as the string "null".
            val userId = AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "id") ?: "null"
            val domainId = AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "domain_id") ?: "null"
            // Same request as the top banner, but results go only to the full-banner state, and
            // only the app_mquota impression is reported.
            bannerInteractor.getMessageListBannerExecute(id, appId, locale, age, gender, userId, domainId, isLocationAcceptedValue).onStart {
                _fullBannerState.value = fullBannerState.value.copy(isLoading = true)
            }.onEach { result ->
                result.data?.let { item ->
                    _fullBannerState.value = fullBannerState.value.copy(isLoading = result.isLoading)
                    _fullBannerState.value = fullBannerState.value.copy(banner = result.data)
                    item.app_mquota?.url?.let {
                        bannerInteractor.makeImpressionCall(it).launchIn(viewModelScope)
                    }
                }
                result.message?.let { error ->
                    Log.e("EnvelopeListViewModel", error)
                }
                // Runs after every emission, with or without data, so each emission leaves
                // isLoading false.
                _fullBannerState.value = fullBannerState.value.copy(isLoading = false)
            }.catch { e ->
                Log.e("EnvelopeListViewModel", e.message.toString())
                // Failures only clear loading; the last banner stays in place.
                _fullBannerState.value = fullBannerState.value.copy(isLoading = false)
            }.launchIn(viewModelScope)
        } catch (e: Exception) {
            println()
        }
    }
    val bannerState = mutableStateOf(BannerState())
    fun getMessageListBannerUrl(id: String = APP_TOP) {
        // The throttle is checked before anything else, so inside the window neither the banner
        // nor the promotion list is fetched; getFullBannerUrl has no such check.
        if (isWithinAdsThrottleWindow()) return
        val lastClickedAccount = accountManagerSingleton.activeAccountOrNull ?: return
        val isLocationAccepted = AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "is_location_accepted")?.toBoolean() == true
        val age = if (isLocationAccepted) AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "age") ?: "0" else "null"
        val gender = if (isLocationAccepted) AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "gender") ?: "null" else "null"
        val isLocationAcceptedValue = if (isLocationAccepted) "1" else "0"

        try {
            val getPromotionListJob = CoroutineScope(Dispatchers.IO).launch {
                getPromotionList()
            }
            val appId = "YOUR_APP_ID"
            val locale = AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "language") ?: "en"
            val userId = AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "id") ?: "null"
            val domainId = AccountManager.get(accountManagerSingleton.context).getUserData(lastClickedAccount, "domain_id") ?: "null"
            // On data this fills both bannerState and the full-banner state and reports the
            // app_top and app_mquota impressions, again on every emission that carries data.
            bannerInteractor.getMessageListBannerExecute(id, appId, locale, age, gender, userId, domainId, isLocationAcceptedValue).onStart {
                bannerState.value = bannerState.value.copy(isLoading = true)
            }.onEach { result ->
                result.data?.let { item ->
                    bannerState.value = bannerState.value.copy(isLoading = result.isLoading)
                    bannerState.value = bannerState.value.copy(banner = result.data)
                    item.app_top?.url?.let {
                        bannerInteractor.makeImpressionCall(it).launchIn(viewModelScope)
                    }
                    // Set the Full banner here using the `_fullBannerState` ViewModel instance.
                    _fullBannerState.value = fullBannerState.value.copy(banner = result.data)
                    item.app_mquota?.url?.let {
                        bannerInteractor.makeImpressionCall(it).launchIn(viewModelScope)
                    }
                }
                result.message?.let { error ->
                    Log.e("EnvelopeListViewModel", error)
                }
                // Each emission ends with loading off, as in the full-banner path.
                bannerState.value = bannerState.value.copy(isLoading = false)
            }.catch { e ->
                Log.e("EnvelopeListViewModel", e.message.toString())
                bannerState.value = bannerState.value.copy(isLoading = false)
            }.launchIn(viewModelScope)
        } catch (e: Exception) {
            println()
        }
    }

    // Reports both impressions, skipping null or empty URLs. If ttl is null, no timestamp is
    // written and the throttle window is not restarted.
    fun setLastTimeToShow(
        impressionUrl: String?,
        subImpressionUrl: String?,
        ttl: Long?
    ) {
        bannerImpressionCall(impressionUrl)
        bannerImpressionCall(subImpressionUrl)

        // The current time and the ttl are saved in two preference files, each named after its own
        // key.
        ttl?.let { timeToLive ->
            createSharedPreferences(ADS_CURRENT_TIME)
                .edit()
                .putLong(ADS_CURRENT_TIME, System.currentTimeMillis())
                .apply()

            createSharedPreferences(ADS_TIME_PREF)
                .edit()
                .putLong(ADS_TIME_PREF, timeToLive)
                .apply()
        }
    }

    // Reads only the saved timestamp and compares it with the fixed window. Example: saved at t,
    // now t+150000 ms gives 150000 < 180000, so fetching is skipped; at t+180000 it is allowed.
    private fun isWithinAdsThrottleWindow(): Boolean {
        val lastShownAt = createSharedPreferences(ADS_CURRENT_TIME)
            .getLong(ADS_CURRENT_TIME, 0L)
        // Zero means nothing has been saved yet, so fetching is allowed.
        if (lastShownAt == 0L) return false
        return System.currentTimeMillis() - lastShownAt < ADS_THROTTLE_WINDOW_MS
    }

    // The key doubles as the preference file name, opened in private mode through the account
    // singleton's context.
    private fun createSharedPreferences(key: String): SharedPreferences {
        return accountManagerSingleton
            .context.getSharedPreferences(key, MODE_PRIVATE)
    }

    // Throwables without a message are not logged.
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.message?.let { Log.e(TAG, it) }
    }

    private fun bannerImpressionCall(impressionUrl: String?) {
        if (impressionUrl.isNullOrEmpty()) return

        // This scope is separate from viewModelScope, so the impression call keeps running after
        // the ViewModel is cleared; collect runs the flow to completion.
        CoroutineScope(Dispatchers.IO)
            .launch(exceptionHandler) {
                bannerInteractor.makeImpressionCall(impressionUrl)
                    .collect {}
            }
    }

    companion object {
        const val TAG = "MessageListBannerViewModel"

        /**
         * APP_TOP is the default id for getMessageListBannerUrl.
         */
        const val APP_TOP = "app_top"
        const val APP_MQUOTA = "app_mquota"
        private const val PROMOTION_IDENTIFIER = "app_promotion"

        /**
         * Used as both the preference file name and the entry key.
         */
        const val ADS_CURRENT_TIME = "ADS_CURRENT_TIME"
        const val ADS_TIME_PREF = "ADS_TIME_PREF"

        /**
         * 3 × 60,000 = 180,000 ms.
         */
        private const val ADS_THROTTLE_WINDOW_MS = 3 * 60_000L
    }
}
