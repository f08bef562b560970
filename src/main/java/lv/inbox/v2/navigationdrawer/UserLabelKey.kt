/*
 * Keys a user label by its id, which must be non-null.
 */
package lv.inbox.v2.navigationdrawer

import lv.inbox.v2.labels.data.UserLabel

internal object UserLabelKey : (UserLabel) -> Any? {
    override fun invoke(item: UserLabel): Any {
        return item._id!!
    }
}
