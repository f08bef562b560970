/*
 * Declares the suspending label operations. Fetching and saving return decoded bodies, while
 * delete and update return an HttpResponse.
 */
package lv.inbox.v2.labels.data.server

import io.ktor.client.statement.HttpResponse
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.UserLabelList
import lv.inbox.v2.labels.data.UserLabelSaveResponse

interface LabelsService {
    suspend fun getUserLabels(): UserLabelList
    suspend fun saveLabel(userLabel: UserLabel): UserLabelSaveResponse
    suspend fun deleteLabel(labelId: Int): HttpResponse
    suspend fun updateLabel(userLabel: UserLabel): HttpResponse
}
