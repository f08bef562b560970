/*
 * Suspending helper that asks the preferences view model to load the quota.
 */
package lv.inbox.v2.navigation

import lv.inbox.v2.prefs.PrefsViewModel

internal suspend fun loadUserQuota(userQuotaViewModel: PrefsViewModel) {
	userQuotaViewModel.loadQuota()
}
