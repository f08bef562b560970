/*
 * Adds a descending, case-insensitive name tiebreak to a base comparator. It is used only when the
 * base ordering ties.
 */
package lv.inbox.v2.webdav.viewmodel

import java.util.Locale

import kotlin.comparisons.compareValues

import lv.inbox.v2.webdav.data.WebDavItem

class WebDavViewModelSortItemsThenByDescending1<T>(private val baseComparator: Comparator<T>) : Comparator<T> {
	  public override fun compare(a: T, b: T): Int {
	    var value: Int;
	    val base = this.baseComparator;
	    value = base.compare(a, b)
	    if (value != 0) return value
	    // Passing b before a reverses the order: for "a" and "B" the result is positive, so "B"
	    // comes first.
	    value = compareValues((b as WebDavItem).name.lowercase(Locale.getDefault()), (a as
	        WebDavItem).name.lowercase(Locale.getDefault()))
	    return value
	  }
	}
