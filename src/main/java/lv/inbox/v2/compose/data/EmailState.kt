/*
 * Groups the recipient lists of the compose screen: known contacts, current suggestions, and the
 * chips for each recipient field.
 */
package lv.inbox.v2.compose.data

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Snapshot lists notify Compose of in-place adds and removes; copy() shares the same list
 * instances rather than new ones.
 */
data class EmailState(
   val allEmailList: SnapshotStateList<ContactChipData> = mutableStateListOf(),
   val suggestionList: SnapshotStateList<ContactChipData> = mutableStateListOf(),
   val toEmailChips: SnapshotStateList<ContactChipData> = mutableStateListOf(),
   val ccEmailChips: SnapshotStateList<ContactChipData> = mutableStateListOf(),
   val bccEmailChips: SnapshotStateList<ContactChipData> = mutableStateListOf()
)
