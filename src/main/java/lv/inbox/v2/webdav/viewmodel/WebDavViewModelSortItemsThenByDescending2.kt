/*
 * Adds a newest-first date tiebreak to a base comparator, using the view model's effectiveDate for
 * each item.
 */
package lv.inbox.v2.webdav.viewmodel

import kotlin.comparisons.compareValues

import kotlinx.datetime.Instant

import lv.inbox.v2.webdav.data.WebDavItem

class WebDavViewModelSortItemsThenByDescending2<T>(private val baseComparator: Comparator<T>, private
	    val viewModel: WebDavViewModel, private val bogusDate: Instant) : Comparator<T> {
	  public override fun compare(a: T, b: T): Int {
	    var value: Int;
	    val base = this.baseComparator;
	    value = base.compare(a, b)
	    if (value != 0) return value
	    // Both items get the same bogusDate fallback, and putting b before a places later instants
	    // before earlier ones.
	    value = compareValues(this.viewModel.effectiveDate((b as WebDavItem),
	        this.bogusDate), this.viewModel.effectiveDate((a as WebDavItem),
	        this.bogusDate))
	    return value
	  }
	}
