/*
 * Builds a cold flow that first sends a flag change for a list of message UIDs to the server, then
 * streams each list emitted by the local database update for that folder. Nothing runs until the
 * flow is collected.
 */
package lv.inbox.v2.messagelist.datasource.local

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.model.MultipleMessageUpdate

internal fun EnvelopeRepository.updateMessagesFlagFlow(
    flagNameBit: Int,
        accountName: String,
        folderName: String,
        msgUidList: List<Long>,
        flagNewValue: Boolean,
    ): Flow<List<EnvelopeModel>> = flow {
        // The server call has to finish before the database step starts, because both run one
        // after the other inside the same collector.
        try {
            // async call to server to change flag on the server
            val multipleMessageUpdate =
                Envelope.flagbitsToString[flagNameBit]?.let { flagName ->
                    MultipleMessageUpdate.Builder.create(
                        msgUidList,
                        flagName,
                        flagNewValue
                    )
                }
            withContext(Dispatchers.IO) {
                updateMessagesFlagOnServer(multipleMessageUpdate, accountName, folderName)
            }
        } catch (e: Exception) {
            Log.e("EnvelopeRepo", "updateMessagesFlag failed", e)
            // Rethrowing after logging ends the flow, so the database step never runs and the
            // collector receives the exception.
            throw e
        }
        try {
            // sync folder with local SQLite DB
            updateEnvelopeDatabase(accountName, folderName).collect { updatedList ->
                emit(updatedList)       // stream each update
            }
        } catch (e: Exception) {
            Log.e("EnvelopeRepo", "updateMessagesFlag failed", e)
            throw e
        }
    }
