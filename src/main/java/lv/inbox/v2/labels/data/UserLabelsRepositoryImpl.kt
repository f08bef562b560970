/*
 * Wraps the label DAO for the view model. insertAllLabels replaces the whole table and logs any
 * exception instead of rethrowing it. The other methods let DAO exceptions reach their caller.
 */
package lv.inbox.v2.labels.data

import javax.inject.Inject
import lv.inbox.mailapp.util.log.Logger
import lv.inbox.v2.labels.data.local.UserLabelsDao

class UserLabelsRepositoryImpl @Inject constructor(
    private val userLabelDao: UserLabelsDao,
    private val logger: Logger
) {
    companion object {
        const val TAG = "UserLabelsRepositoryImpl"
    }

    fun insert(userLabel: UserLabel) {
        userLabelDao.insert(userLabel)
    }

    fun deleteAllLabels(){
        userLabelDao.deleteUserLabelTable()
    }

    fun insertAllLabels(userLabelsList: List<UserLabel>) {
        try {
            // Clearing first drops stored labels that are missing from the new list.
            userLabelDao.deleteUserLabelTable()
            userLabelDao.insertAllLabels(userLabelsList)
        } catch (e: Exception) {
            logger.e(TAG, e.message)
        }
    }

    /**
     * A label without an id has no stored row, so nothing is deleted.
     */
    suspend fun deleteLabel(userLabel: UserLabel) {
        userLabel._id?.let { userLabelDao.deleteLabelById(it) }
    }
}
