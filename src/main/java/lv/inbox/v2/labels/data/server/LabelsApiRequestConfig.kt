/*
 * Builds the label endpoint URLs. Listing and saving share one base URL, while delete and update
 * add the numeric label id as a path segment.
 */
package lv.inbox.v2.labels.data.server

import lv.inbox.v2.AppConfig

object LabelsApiRequestConfig {
    fun getUserLabels(): String = prefsAndLabels

    fun saveLabel(): String = prefsAndLabels


    private val prefsAndLabels get() = AppConfig.url("https://login.mailhost.example/prefs/v1/labels")

    fun deleteLabel(id: Int) = "$prefsAndLabels/$id"

    fun updateLabel(id: Int) = "$prefsAndLabels/$id"
}
