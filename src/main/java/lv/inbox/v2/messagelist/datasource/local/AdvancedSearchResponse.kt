/*
 * Wraps the server advanced search call, sending one folder, the label, limit and offset in a
 * request tagged "advancedSearch", with the subject passed alongside.
 */
package lv.inbox.v2.messagelist.datasource.local

import lv.inbox.v2.labels.data.LabelAdvancedSearchSerializable
import lv.inbox.v2.messagelist.model.EnvelopeServerResponseModel

/**
 * Callers pass offset precomputed, e.g. page 3 with limit 20 gives 40, and the label unchanged,
 * keeping any "LABEL" prefix.
 */
internal suspend fun advancedSearchResponse(
    folderName: String,
    userLabelName: String,
    limit: Int,
    offset: Int,
    repository: EnvelopeRepository,
    subject: String?,
): EnvelopeServerResponseModel =
    repository.envelopeService.advancedSearch(
        LabelAdvancedSearchSerializable(
            "advancedSearch",
            folders = arrayOf(folderName),
            label = userLabelName,
            limit = limit,
            offset = offset,
        ),
        subject,
    )
