/*
 * Wraps the remote labels service and the Room label cache as cold Flows. Reads emit cached data
 * first, then replace the whole cache from the server. Delete and update only forward the server
 * response. Saving inserts the returned label and emits the full cached list.
 */
package lv.inbox.v2.labels.data.local

import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsService

class UserLabelRepository(private val labelsService: LabelsService, private val userLabelsDao: UserLabelsDao) {

    // Emits the cached labels first, then refreshes the cache from the server and emits the result.
    fun getLabels(): Flow<List<UserLabel>> = flow {
        // Records whether stale data already reached the collector, so a later network failure can
        // be swallowed.
        var emittedCache = false
        userLabelsDao.getAllLabels().let {
            if(it.isNotEmpty()) {
                emit(it)
                emittedCache = true
            }
        }

        try {
            labelsService.getUserLabels().let { userLabelsResponse ->
                (userLabelsResponse.Result ?: emptyList()).let { userLabels ->
                    if (userLabels.isNotEmpty()) {
                        withContext(Dispatchers.IO) {
                            userLabelsDao.deleteAllLabels()
                            userLabelsDao.insertAllLabels(userLabels)
                        }
                        emit(userLabelsDao.getAllLabels())
                    } else if (userLabelsResponse.Status == 200) {
                        // An empty or null Result clears the cache only when Status is 200; any
                        // other status leaves the cache alone and emits nothing more.
                        withContext(Dispatchers.IO) {
                            userLabelsDao.deleteAllLabels()
                        }
                        emit(emptyList())
                    }
                }
            }
        } catch (E: Exception) {
            // After cached labels were shown, errors are only printed; with an empty cache the
            // collector receives the exception.
            if (!emittedCache) throw E
            println(E)
        }
    }.flowOn(Dispatchers.IO)

    fun deleteLabel(labelId: Int): Flow<HttpResponse> = flow {
        labelsService.deleteLabel(labelId).let {
            emit(it)
        }
    }

    fun updateLabel(userLabel: UserLabel): Flow<HttpResponse> = flow {
        labelsService.updateLabel(userLabel).let {
            emit(it)
        }
    }

    fun savelabel(userLabel: UserLabel): Flow<List<UserLabel>> = flow {
        labelsService.saveLabel(userLabel).let {
            userLabelsDao.insert(it.Result)
            emit(userLabelsDao.getAllLabels())
        }

    }
}
