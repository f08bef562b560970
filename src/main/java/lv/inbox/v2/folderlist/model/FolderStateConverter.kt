/*
 * Lets Room keep a FolderState column as JSON text; null stays null in both directions.
 */
package lv.inbox.v2.folderlist.model

import androidx.room.TypeConverter
import kotlinx.serialization.json.Json

object FolderStateConverter {
    /**
     * Extra keys in stored JSON are skipped instead of making decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @TypeConverter
    @JvmStatic
    fun fromState(state: FolderState?): String? = state?.let { json.encodeToString(FolderState.serializer(), it) }

    @TypeConverter
    @JvmStatic
    fun toState(data: String?): FolderState? = data?.let { json.decodeFromString(FolderState.serializer(), it) }
}
