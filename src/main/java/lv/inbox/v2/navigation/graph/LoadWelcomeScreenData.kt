/*
 * Suspends for a fixed pause, then runs six loader objects at the same time. Each loader is built
 * from one or two of the passed view models (or the context), invoked as a function and given its
 * own child coroutine.
 */
package lv.inbox.v2.navigation.graph

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

suspend fun loadWelcomeScreenData(
    userDataViewModel: UserDataViewModel,
    context: Context,
    authenticationViewModel: AuthenticationViewModel,
    folderViewModel: FolderViewModel,
    envelopeViewModel: EnvelopeListViewModel,
    labelsViewModel: LabelsViewModel
) {
    // Wait a second, then start all background loads in parallel on the IO dispatcher
    kotlinx.coroutines.delay(1000)
    // Because withContext waits for its child coroutines, the caller resumes only after all six
    // loads finish; if one throws, the others are cancelled and the exception is rethrown here.
    withContext(Dispatchers.IO) {
        launch { LoadUserDataLambda(userDataViewModel, context)() }
        launch { LoadFoldersLambda(authenticationViewModel, folderViewModel)() }
        launch { LoadLocalFoldersLambda(folderViewModel)() }
        launch { LoadMailBoxInfoLambda(authenticationViewModel)() }
        launch { InitialLoadLambda(envelopeViewModel)() }
        launch { LoadLabelsLambda(labelsViewModel)() }
    }
}
