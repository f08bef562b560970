package lv.inbox.v2.main

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.AbstractDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.mikepenz.materialdrawer.model.interfaces.NameableColor
import com.mikepenz.materialdrawer.model.interfaces.Typefaceable
import com.mikepenz.materialdrawer.util.getDividerColor
import lv.inbox.mailapp.R

open class SectionDrawerItemImpl : AbstractDrawerItem<SectionDrawerItemImpl, SectionDrawerItemImpl.ViewHolder>(), Nameable, NameableColor, Typefaceable {
    override var name: StringHolder? = null

    override var isSelected = true

    override var isEnabled = true

    var divider = true
    var onLabelAddClickListener: ((View) -> Unit)? = null

    override var textColor: ColorStateList? = null

    /**
     * defines if we want to show the divider for this section
     *
     * @param divider true if the divider should be shown
     * @return this
     */
    @Deprecated("Please consider to replace with the actual property setter")
    public fun withDivider(divider: Boolean): SectionDrawerItemImpl {
        return apply {
            this.divider = divider
        }
    }


    /**
     * type and layoutRes return the same layout id, so every section item shares one view type and
     * holders are recycled between them.
     */
    override val type: Int
        @LayoutRes
        get() = R.layout.material_drawer_item_section

    override val layoutRes: Int
        @LayoutRes
        get() = R.layout.material_drawer_item_section

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        //get the context
        val ctx = holder.itemView.context
        //set the identifier from the drawerItem here. It can be used to run tests
        holder.itemView.id = hashCode()
        holder.view.isClickable = true
        //set the text for the name
        StringHolder.applyTo(this.name, holder.name)
        //set the typeface
        if (typeface != null)
            holder.name.typeface = typeface

        //only set the divider if it is not set to be hidden
        if (divider) {
            holder.divider.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
            holder.divider.visibility = View.GONE
        }

        // The listener is read at click time, so changing it after binding takes effect without
        // rebinding; while it is null, taps on the button are ignored.
        holder.image.setOnClickListener { view -> onLabelAddClickListener?.invoke(view) }

        //set the color for the divider
        holder.divider.setBackgroundColor(ctx.getDividerColor())

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, holder.itemView)
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(internal val view: View) : RecyclerView.ViewHolder(view) {
        internal val divider: View
        internal val name: TextView
        internal val image: ImageButton

        /**
         * Views are looked up once per holder, so the section layout must contain all three ids.
         */
        init {
            this.divider = view.findViewById<View>(R.id.material_drawer_divider)!!
            this.name = view.findViewById<TextView>(R.id.material_drawer_name)!!
            this.image = view.findViewById<ImageButton>(R.id.add_user_label)!!
        }
    }
}
