/*
 * Events for adding or removing a recipient chip in an address field, or for requesting
 * suggestions for a query.
 */
package lv.inbox.v2.compose.data

sealed class EmailContactEvents {
   data class addEmailChip(val emailModel: ContactChipData, val emailType: EmailType): EmailContactEvents()
   data class removeEmailChip(val emailModel: ContactChipData?, val emailType: EmailType): EmailContactEvents()
   data class searchSuggestion(val query: String): EmailContactEvents()
}
