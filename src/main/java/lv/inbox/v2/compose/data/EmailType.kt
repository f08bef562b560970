/*
 * Lists the recipient fields To, Cc and Bcc, each with its label string resource.
 */
package lv.inbox.v2.compose.data

import lv.inbox.mailapp.R

enum class EmailType(val nameResources: Int) {
   TO(R.string.to),
   CC(R.string.cc_small),
   BCC(R.string.bcc_small)
}
