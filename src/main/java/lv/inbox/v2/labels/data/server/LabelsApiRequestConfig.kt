package lv.inbox.v2.labels.data.server

object LabelsApiRequestConfig {
    fun getUserLabels(): String = prefsAndLabels

    fun saveLabel(): String = prefsAndLabels


    /**
     * Fetch and save share this collection URL; delete and update append the numeric id, e.g.
     * ".../labels/7".
     */
    private val prefsAndLabels = "https://login.mailhost.example/prefs/v1/labels"

    fun deleteLabel(id: Int) = "$prefsAndLabels/$id"

    fun updateLabel(id: Int) = "$prefsAndLabels/$id"
}
