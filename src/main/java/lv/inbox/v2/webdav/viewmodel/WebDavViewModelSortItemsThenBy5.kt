/*
 * Adds a case-insensitive, ascending name tiebreak to a base comparator. It only decides pairs
 * that the base leaves equal.
 */
package lv.inbox.v2.webdav.viewmodel

import java.util.Locale

import kotlin.comparisons.compareValues

import lv.inbox.v2.webdav.data.WebDavItem

class WebDavViewModelSortItemsThenBy5<T>(private val baseComparator: Comparator<T>) : Comparator<T> {
	  public override fun compare(a: T, b: T): Int {
	    var value: Int;
	    val base = this.baseComparator;
	    value = base.compare(a, b)
	    if (value != 0) return value
	    // Both names are lowercased with the default locale, so "Readme" and "readme" tie here.
	    value = compareValues((a as WebDavItem).name.lowercase(Locale.getDefault()), (b as
	        WebDavItem).name.lowercase(Locale.getDefault()))
	    return value
	  }
	}
