/*
 * Holds a banner loading flag and the loaded banner; defaults mean idle and empty.
 */
package lv.inbox.v2.messagelist.banner

data class BannerState(
    val isLoading: Boolean = false,
    val banner: AdsBanner? = null
)
