/*
 * Adds a tiebreak to a base comparator: descending content length, applied only when the base
 * comparison ties.
 */
package lv.inbox.v2.webdav.viewmodel

import kotlin.comparisons.compareValues

import lv.inbox.v2.webdav.data.WebDavItem

class WebDavViewModelSortItemsThenByDescending3<T>(private val baseComparator: Comparator<T>) :
	    Comparator<T> {
	  public override fun compare(a: T, b: T): Int {
	    var value: Int;
	    val base = this.baseComparator;
	    value = base.compare(a, b)
	    if (value != 0) return value
	    // An unknown length counts as zero, so in this descending order it lands after every
	    // positive length.
	    value = compareValues((b as WebDavItem).contentLength ?: 0L, (a as
	        WebDavItem).contentLength ?: 0L)
	    return value
	  }
	}
