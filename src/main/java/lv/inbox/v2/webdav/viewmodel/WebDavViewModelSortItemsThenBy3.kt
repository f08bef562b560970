/*
 * Adds a tiebreak to a base comparator: when the base ties, items are ordered by ascending content
 * length.
 */
package lv.inbox.v2.webdav.viewmodel

import kotlin.comparisons.compareValues

import lv.inbox.v2.webdav.data.WebDavItem

class WebDavViewModelSortItemsThenBy3<T>(private val baseComparator: Comparator<T>) : Comparator<T> {
	  public override fun compare(a: T, b: T): Int {
	    var value: Int;
	    val base = this.baseComparator;
	    value = base.compare(a, b)
	    if (value != 0) return value
	    // A missing length counts as the largest Long, so it sorts after every known length.
	    value = compareValues((a as WebDavItem).contentLength ?: 9223372036854775807L, (b as
	        WebDavItem).contentLength ?: 9223372036854775807L)
	    return value
	  }
	}
