/*
 * Adds a Context extension that looks up a theme attribute and returns its colour integer.
 */
package lv.inbox.v2.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

object ContextExt {
    @ColorInt
    fun Context.getColorFromAttr(
        @AttrRes attrColor: Int,
        typedValue: TypedValue = TypedValue(),
        resolveRefs: Boolean = true
    ): Int {
        // When resolveRefs is true, an attribute that points to a colour resource is followed
        // through to the final value.
        theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        return typedValue.data
    }
}
