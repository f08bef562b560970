/*
 * Main Room database for envelopes, UID sets, folder state, promotion lists and outbox items.
 * TypeConverter turns non-primitive fields into storable columns, and each abstract accessor
 * returns the DAO Room generates for it.
 */
package lv.inbox.v2.messagelist.datasource.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.model.FolderStateModel
import lv.inbox.v2.messagelist.model.MsgUIDSetRepoModel
import lv.inbox.v2.outbox.data.OutboxDao
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.promotion.data.PromotionListDao
import lv.inbox.v2.promotion.data.PromotionListResponse

/**
 * Room checks the stored schema against version 87, so changing any listed entity needs a higher
 * version and a way to migrate existing data.
 */
@Database(
    entities = [EnvelopeModel::class, MsgUIDSetRepoModel::class, FolderStateModel::class, PromotionListResponse::class, OutboxModel::class], version = 87
)
@TypeConverters(TypeConverter::class)
abstract class EnvelopeDatabase : RoomDatabase() {
    abstract fun envelopeListDao(): EnvelopeDao
    abstract fun msgUIDSet(): MsgUIDSetDao
    abstract fun folderState(): FolderStateDao
    abstract fun promotionList(): PromotionListDao
    abstract fun outbox(): OutboxDao
}
