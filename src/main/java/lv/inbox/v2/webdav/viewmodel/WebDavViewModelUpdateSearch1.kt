/*
 * Runs a search for a query: short queries clear the results at once, and longer ones wait, then
 * search locally and on the server.
 */
package lv.inbox.v2.webdav.viewmodel

import kotlinx.coroutines.delay

internal suspend fun WebDavViewModel.updateSearch(text: String) {
	  // A query under two characters, including an empty one, clears the server-search flag and
	  // returns without any delay.
	  if (text.length < 2) {
	        _state.value = _state.value.copy(searchResults = emptyList(), isSearchingServer = false)
	        return
	    }

	    // Debounce
	    delay(300)

	    // 1) Local search
	    performLocalSearch(text)
	    // 2) Hybrid server search
	    performHybridServerSearch(text)
	}
