package lv.inbox.v2.labels.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "user_labels",
    indices = [Index("labelName")])
/**
 * Room row and JSON item at once (kotlinx and Gson); the JSON keys are Id, n and c.
 */
data class UserLabel(
    @PrimaryKey @SerialName("Id") @SerializedName("Id") val _id: Int? = null,
    @SerialName("n") @SerializedName("n") val labelName: String? = null,
    @SerialName("c") @SerializedName("c") val labelColor: String? = null
)
