/*
 * Declares Room access to the promotion table: a read of the stored response, inserts that replace
 * rows with the same key, and deletes that clear every row, in blocking and suspend forms.
 */
package lv.inbox.v2.promotion.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface PromotionListDao {

    companion object {
        const val TABLE_NAME = "promotion_table"
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(promotion: PromotionListResponse)

    @Query("DELETE FROM $TABLE_NAME")
    fun cleanTable()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPromotions(promotions: PromotionListResponse)

    @Query("DELETE FROM $TABLE_NAME")
    suspend fun deleteAllPromotions()

    @Query("DELETE FROM $TABLE_NAME")
    @Transaction
    suspend fun deleteAllAndInsertNew(promotions: PromotionListResponse) {
        deleteAllPromotions()
        insertPromotions(promotions)
    }

    @Query("SELECT * FROM $TABLE_NAME")
    fun getAllPromotions(): PromotionListResponse
}
