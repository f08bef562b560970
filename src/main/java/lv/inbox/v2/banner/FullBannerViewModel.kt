/*
 * Hilt-injected ViewModel that receives an ads service builder factory, the banner service and
 * Prefs through its constructor and keeps them as private properties.
 */
package lv.inbox.v2.banner

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder
import lv.inbox.mailapp.util.Prefs
import lv.inbox.v2.rest.AdsBannerService

@HiltViewModel
class FullBannerViewModel @Inject constructor(
    private val serviceBuilderFactory: ServiceBuilder.AdsFactory,
    private val adsBannerServiceProvider: AdsBannerService,
    private val prefs: Prefs,
) : ViewModel()
