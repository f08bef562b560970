package lv.inbox.v2.welcome.data

import androidx.annotation.RawRes
import androidx.annotation.StringRes

/**
 * One page of the welcome pager: its Lottie animation, title and description.
 */
data class PageData(
    @RawRes val animation: Int,
    @StringRes val headerText: Int,
    @StringRes val subTitleText: Int,
)
