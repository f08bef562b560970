package lv.inbox.v2.navigation.graph

import android.content.Context
import lv.inbox.v2.userdata.data.UserDataViewModel

class LoadUserDataLambda(
    private val userDataViewModel: UserDataViewModel,
    private val context: Context
) {
    operator fun invoke() {
        // Times only until getUserDataFromLogin returns, measured in wall-clock milliseconds.
        val startTime5 = System.currentTimeMillis()
        userDataViewModel.getUserDataFromLogin(context)
        val time5 = System.currentTimeMillis() - startTime5
        "✅ getUserDataFromLogin completed in ${time5}ms"
    }
}
