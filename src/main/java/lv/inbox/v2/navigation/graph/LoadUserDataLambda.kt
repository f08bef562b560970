/*
 * Fetches user data after login through the view model, passing the held Context, and measures the
 * elapsed milliseconds around that single call.
 */
package lv.inbox.v2.navigation.graph

import android.content.Context
import lv.inbox.v2.userdata.data.UserDataViewModel

class LoadUserDataLambda(
    private val userDataViewModel: UserDataViewModel,
    private val context: Context
) {
    operator fun invoke() {
        val startMillis = System.currentTimeMillis()
        userDataViewModel.getUserDataFromLogin(context)
        val elapsedMillis = System.currentTimeMillis() - startMillis
        "✅ getUserDataFromLogin completed in ${elapsedMillis}ms"
    }
}
