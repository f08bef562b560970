/*
 * Drives login, automatic login and logout for a Compose UI. One-shot navigation and toast events
 * go out through a buffered channel that the screen collects, while loading, mailbox, logout and
 * welcome flags are held as observable state. Login turns the redirect URL into an OAuth2 code
 * request through the interactor. Automatic login waits for account migration, then picks a
 * destination from the stored account and tokens. Logout calls the interactor, clears local data
 * for the account and switches to a remaining account, bracketed by startLogout and finishLogout
 * on the account manager.
 */
package lv.inbox.v2.login

import android.accounts.Account
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import lv.inbox.mailapp.rest.retrofit.Oauth2RequestParamBuilder
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.AppConf
import lv.inbox.mailapp.util.Prefs
import lv.inbox.v2.BaseApplication
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.login.model.MailboxInfo
import lv.inbox.v2.push.NotificationHelper
import lv.inbox.v2.settings.SettingsDataStoreImpl
import lv.inbox.v2.settings.getDataStore

@HiltViewModel
class AuthenticationViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val oauth2ApiServiceImpl: Oauth2ApiServiceImpl,
    private val authenticationInteractor: AuthenticationInteractor,
    private val loginRepository: LoginRepository,
    private val accountManagerSingleton: AccountManagerSingleton,
    private val databaseCleanupManager: DatabaseCleanupManager,
    private val notificationHelper: NotificationHelper,
    private val prefs: Prefs,
    private val appConf: AppConf
) : ViewModel() {
    /**
     * Only isLoading is changed here, copied from each emission of the login and logout flows and
     * forced on and off around automatic login.
     */
    val state: MutableState<AuthenticationState> = mutableStateOf(AuthenticationState())
    val mailBoxInfo: MutableState<MailboxInfo> = mutableStateOf(MailboxInfo("", MailboxInfo.Quota()))
    val isLogout: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Reset to null when a logout starts, then set to the first account left after removal; it
     * stays null if none remain or the interactor returns no data.
     */
    var nextAccountAfterLogout: Account? = null
    val addNewAccount: MutableState<Boolean> = mutableStateOf(false)
    val isWelcomeScreen: MutableState<Boolean> = mutableStateOf(false)


    /**
     * A buffered channel lets send return without waiting for a collector until the buffer fills,
     * and receiveAsFlow hands each event to just one collector, once.
     */
    private val _navigationEvent = Channel<NavigationEvent>(Channel.BUFFERED)
    val navigationEvent = _navigationEvent.receiveAsFlow()

    private val _LogOutEvent = MutableSharedFlow<NavigationEvent>()
    val logOutEvent: SharedFlow<NavigationEvent> = _LogOutEvent

    /**
     * One random value per ViewModel instance, passed to both endpoint builders so the login and
     * sign-up URLs carry the same state.
     */
    val authState: String = UUID.randomUUID().toString()
    val loginUrl: String =
        appConf.getFullAuthorizeEndpoint(authState)
    val signUpEndPointUrl: String =
        appConf.getFullSignUpEndpoint(authState)

    /**
     * A getter, so each read asks the account manager again and reflects the current active
     * account.
     */
    val account get() = accountManagerSingleton.getActiveAccountOrNull()

    private fun extractCode(uri: String): String {
        return uri.split(Regex("code=")).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            .split(Regex("#")).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
    }

    /**
     * urlFromLogin and cookies are read only for OnLogin; any other event does nothing.
     */
    fun onAuthenticationEvents(
        urlFromLogin: String,
        event:AuthenticationEvents,
        cookies: String
    ){
        when(event){
            AuthenticationEvents.OnLogin -> {
                viewModelScope.launch{
                    _navigationEvent.send(
                        NavigationEvent.ShowToast(
                            "Login Success"
                        )
                    )
                    // Set before authenticateUser runs so that its success branch chooses the
                    // welcome destination rather than home.
                    isWelcomeScreen.value = true
                    authenticateUser(urlFromLogin,cookies)
                }
            }
            AuthenticationEvents.OnLogOut ->  {
                viewModelScope.launch{
                    _navigationEvent.send(NavigationEvent.ShowToast("Logout Started"))
                    logoutUser()
                }
            }
            else -> {}
        }
    }

    /**
     * The code parameters and cookies go to the interactor; each emitted state updates loading,
     * and one carrying data triggers navigation.
     */
    private fun authenticateUser(urlFromLogin: String,cookies:String) {
        val fields = Oauth2RequestParamBuilder()
            .accessTokenParamsByCode(extractCode(urlFromLogin))
        authenticationInteractor.execute(fields,cookies)
            .onEach { dataState ->
                state.value = state.value.copy(isLoading = dataState.isLoading)
                dataState.data?.let { account ->
                    account.toString()
                    val destination = if (isWelcomeScreen.value) {
                        NavigationEvent.NavigateToWelcome
                    } else {
                        NavigationEvent.NavigateToHome
                    }
                    _navigationEvent.send(destination)

                    // Cleared after navigating so a later runAuthFlow does not stop early at the
                    // welcome screen.
                    isWelcomeScreen.value = false
                }
                dataState.message?.let { message ->
                }
            }.launchIn(viewModelScope)
    }

    /**
     * The finally block clears loading even when runAuthFlow throws, and any exception falls back
     * to the login UI.
     */
    fun checkAndAutoLogin() = viewModelScope.launch {
        state.value = state.value.copy(isLoading = true)
        try {
            runAuthFlow()
        } catch (e: Exception) {
            Log.e("AuthenticationViewModel", "checkAndAutoLogin error", e)
            _navigationEvent.send(NavigationEvent.ShowLoginUI)
        } finally {
            state.value = state.value.copy(isLoading = false)
        }
    }

    private suspend fun runAuthFlow() {
        // While the welcome flag is set, the token checks and migration wait are skipped entirely.
        if (isWelcomeScreen.value) {
            _navigationEvent.send(NavigationEvent.NavigateToWelcome)
            return
        }

        // Wait for account migration to complete (with timeout to prevent hanging)
        withContext(Dispatchers.IO) {
            // await returns after at most five seconds whether or not migration finished, and its
            // result is ignored, so the flow continues either way.
            BaseApplication.migrationCompleteLatch.await(5, java.util.concurrent.TimeUnit.SECONDS)
        }

        val account = accountManagerSingleton.getActiveAccountOrNull()
        val accessToken = accountManagerSingleton.getAuthToken()
        val refreshToken = accountManagerSingleton.getActiveRefreshToken()

        // Either token is enough to go home, e.g. an empty access token with a stored refresh
        // token still navigates to NavigateToHome.
        when {
            account == null -> _navigationEvent.send(NavigationEvent.ShowLoginUI)
            !accessToken.isNullOrEmpty() || !refreshToken.isNullOrEmpty() -> {
                isLogout.value = false
                _navigationEvent.send(NavigationEvent.NavigateToHome)
            }
            else -> {
                Log.w("AuthenticationViewModel", "runAuthFlow: account exists but no tokens, showing login UI")
                _navigationEvent.send(NavigationEvent.ShowLoginUI)
            }
        }
    }

    fun loadMailBoxInfo() {
        authenticationInteractor.getMailBoxInfo()
            .onEach { dataState ->
                dataState.data?.let { mailboxInfo ->
                    this.mailBoxInfo.value = mailboxInfo
                }
            }.launchIn(viewModelScope)
    }

    /**
     * With no active account the method returns before startLogout, so finishLogout is not needed
     * in that case.
     */
    fun logoutUser() {
        val account = accountManagerSingleton.getActiveAccountOrNull() ?: return

        accountManagerSingleton.startLogout()

        nextAccountAfterLogout = null

        // The device id is derived from the stored registration id, scoped to the name of the
        // account being logged out.
        val gcmRegisterInfo = AndroidUtils.getGCMRegister(
            prefs.getRegId(),
            accountManagerSingleton.getContext(),
            listOf(account.name)
        )

        authenticationInteractor.logoutUser(
            deviceId = gcmRegisterInfo.deviceId,
            account = account
        ).onEach { dataState ->
            state.value = state.value.copy(isLoading = dataState.isLoading)
            // Emissions without data, including loading ones, leave the account, its tokens and
            // its data in place.
            if (dataState.data == null) {
                dataState.message?.let { message ->
                }
                return@onEach
            }

            // Clean up all account-specific data
            try {
                // Cleanup runs while the account still exists, before its tokens are cleared and
                // it is removed.
                databaseCleanupManager.clearAllDatabasesForAccount(account.name)
            } catch (e: Exception) {
                android.util.Log.e("AuthenticationViewModel", "Failed to clean up data for ${account.name}", e)
                // Continue anyway - best effort cleanup
            }

            accountManagerSingleton.clearTokens(account)

            accountManagerSingleton.removeAccount(account)

            // Read after removal, so the logged-out account cannot be picked again.
            val nextAccount = accountManagerSingleton.getAccounts().firstOrNull()
            nextAccountAfterLogout = nextAccount

            // With no accounts left, isLogout is set and the flow stops before any account switch
            // or push re-registration.
            if (nextAccount == null) {
                isLogout.value = true
                dataState.message?.let { message ->
                }
                return@onEach
            }

            // Only switch active account if one remains
            accountManagerSingleton.setActiveAccount(nextAccount)

            // Re-register the stored push token for the remaining account.
            val remainingRegId = prefs.getRegId()?.takeIf { it.isNotBlank() } ?: run {
                // Fall back to the push token stored in DataStore
                val stored = getDataStore(accountManagerSingleton.getContext()).data.first()[SettingsDataStoreImpl.PUSH_REG_ID]
                stored?.takeIf { it.isNotBlank() }
            }
            // The prefs value is used first, then the DataStore one; blank values count as missing
            // in both.
            if (remainingRegId != null) {
                try {
                    notificationHelper.reregisterStoredToken(remainingRegId)
                    Log.d("AuthenticationViewModel", "Re-registered push token after logout for remaining accounts")
                } catch (e: Exception) {
                    Log.e("AuthenticationViewModel", "Failed to re-register push token after logout", e)
                }
            } else {
                Log.d("AuthenticationViewModel", "No stored push token found after logout, skipping re-registration")
            }

            isLogout.value = true

            dataState.message?.let { message ->
            }
        }.onCompletion {
            // onCompletion runs on normal end, error or cancellation, so every started logout is
            // paired with finishLogout.
            accountManagerSingleton.finishLogout()
        }.launchIn(viewModelScope)
    }


}
