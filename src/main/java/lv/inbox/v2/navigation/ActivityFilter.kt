/*
 * Predicate that is true only for Activity instances, false for null.
 */
package lv.inbox.v2.navigation

import android.app.Activity

internal val ActivityFilter: (Any?) -> Boolean = { it is Activity }
