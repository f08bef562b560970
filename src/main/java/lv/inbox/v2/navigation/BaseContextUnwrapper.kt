/*
 * Returns a ContextWrapper's base context, or null for any other context.
 */
package lv.inbox.v2.navigation

import android.content.Context
import android.content.ContextWrapper

internal val BaseContextUnwrapper: (Context) -> Context? = { (it as? ContextWrapper)?.baseContext }
