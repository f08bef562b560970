/*
 * Lets screens obtain the singleton AuthBus through Hilt view model injection.
 */
package lv.inbox.v2.network

import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class SomeHolderVM @Inject constructor(
    val authBus: AuthBus,
) : ViewModel()
