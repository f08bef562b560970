/*
 * Wraps the label fetch in an rx Observable for Java callers and syncs the local store with its
 * result.
 */
package lv.inbox.v2.labels.data

import androidx.fragment.app.Fragment
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.activity.main.FragmentArgs
import lv.inbox.v2.labels.api.UserLabelApiRepositoryImpl
import rx.Observable

/**
 * The user's labels for Java callers: fetched from the server for the fragment's account and
 * stored locally, as UserLabelViewModel.loadLabelsFromServer does.
 */
class UserLabelJavaObservable {
    fun getUserLabels(
        fragment: Fragment,
        userLabelsRepository: UserLabelsRepositoryImpl,
        userLabelApiRepository: UserLabelApiRepositoryImpl
    ): Observable<List<UserLabel>> {
        // The account is read when this method is called, but the fetch runs only on subscription,
        // once per subscription.
        val account = FragmentArgs.newInstance(fragment).account
        return Observable.fromCallable {
            // runBlocking holds the subscribing thread until the call returns.
            val response = runBlocking { userLabelApiRepository.getUserLabels(account) }
            val labels = response.Result ?: emptyList()
            // A null Result counts as empty; for example, an empty Result with Status 500 leaves
            // the stored labels unchanged.
            if (labels.isNotEmpty()) {
                userLabelsRepository.insertAllLabels(labels)
            } else if (response.Status == 200) {
                userLabelsRepository.deleteAllLabels()
            }
            labels
        }
    }
}
