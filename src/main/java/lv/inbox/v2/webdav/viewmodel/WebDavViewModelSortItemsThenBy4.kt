/*
 * Adds a tiebreak to a base comparator: ascending content type, checked only when the base returns
 * zero.
 */
package lv.inbox.v2.webdav.viewmodel

import kotlin.comparisons.compareValues

import lv.inbox.v2.webdav.data.WebDavItem

class WebDavViewModelSortItemsThenBy4<T>(private val baseComparator: Comparator<T>) : Comparator<T> {
	  public override fun compare(a: T, b: T): Int {
	    var value: Int;
	    val base = this.baseComparator;
	    value = base.compare(a, b)
	    if (value != 0) return value
	    // A null type becomes the empty string, so it sorts before any non-empty type.
	    value = compareValues((a as WebDavItem).contentType ?: "", (b as
	        WebDavItem).contentType ?: "")
	    return value
	  }
	}
