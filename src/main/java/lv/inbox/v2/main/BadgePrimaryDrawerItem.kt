/*
 * Drawer entry with a tappable badge: bindView lets the base class bind the row, then makes badge
 * taps call onBadgeClickListener.
 */
package lv.inbox.v2.main

import android.view.View
import com.mikepenz.materialdrawer.R
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

open class BadgePrimaryDrawerItem: AbstractBadgeableDrawerItem<BadgePrimaryDrawerItem>() {

    var onBadgeClickListener: ((View, IDrawerItem<*>) -> Unit)? = null


    override fun bindView(holder: AbstractBadgeableDrawerItem.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val item = this
        // The listener is read at tap time, so one set after binding still works; while it is
        // null, taps do nothing.
        holder.itemView.findViewById<View>(R.id.material_drawer_badge)!!
            .setOnClickListener { v -> item.onBadgeClickListener?.invoke(v, item) }
    }
}
