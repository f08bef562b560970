/*
 * Search request body matching one label name across all folders.
 */
package lv.inbox.v2.labels.data

class LabelAdvancedSearch(labelName: String) {
    val type = "advancedSearch"
    val folders = arrayOf("ALL")
    val label: String = labelName
}
