/*
 * Builds two Room databases once per application and hands out their DAOs as singletons for
 * injection. EnvelopeDatabase, stored as "envelope_list", supplies the envelope, outbox, UID set,
 * folder state and promotion DAOs. EnvelopSyncHelperDatabase, stored as "envelope_sync_helper",
 * supplies only the sync helper DAO. Hilt resolves each DAO provider's database parameter through
 * the matching database provider, so declaration order inside the object does not matter.
 */
package lv.inbox.v2.messagelist.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDao
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase
import lv.inbox.v2.messagelist.datasource.local.FolderStateDao
import lv.inbox.v2.messagelist.datasource.local.MsgUIDSetDao
import lv.inbox.v2.outbox.data.OutboxDao
import lv.inbox.v2.promotion.data.PromotionListDao
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule
{
    // Every DAO provider here is scoped like its database, so all injection sites share one DAO
    // instance backed by the one database instance.
    @Provides
    @Singleton
    fun provideEnvelopeListDao(database: EnvelopeDatabase): EnvelopeDao = database.envelopeListDao()

    @Provides
    @Singleton
    fun provideOutboxDao(database: EnvelopeDatabase): OutboxDao = database.outbox()

    @Provides
    @Singleton
    fun provideMsgUIDSetDao(database: EnvelopeDatabase): MsgUIDSetDao = database.msgUIDSet()

    @Provides
    @Singleton
    fun provideFolderStateDao(database: EnvelopeDatabase): FolderStateDao = database.folderState()

    @Provides
    @Singleton
    fun providePromotionListDao(database: EnvelopeDatabase): PromotionListDao = database.promotionList()

    // This data lives in its own database file, so a destructive migration here drops only sync
    // helper tables and leaves envelope data untouched.
    @Provides
    @Singleton
    fun provideSyncHelperDatabase(@ApplicationContext appContext: Context): EnvelopSyncHelperDatabase {
        return Room.databaseBuilder(
            appContext,
            EnvelopSyncHelperDatabase::class.java,
            "envelope_sync_helper"
        )
            .fallbackToDestructiveMigration()
            .build()
    }

    @Provides
    @Singleton
    fun provideEnvelopeSyncHelperDao(database: EnvelopSyncHelperDatabase): EnvelopSyncHelperDao = database.envelopeSyncHelper()

    // Raising this schema version without a migration drops every table in this file, including
    // envelope, outbox, UID set, folder state and promotion rows.
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext appContext: Context): EnvelopeDatabase {
        return Room.databaseBuilder(
            appContext,
            EnvelopeDatabase::class.java,
            "envelope_list"
        )
            .fallbackToDestructiveMigration() // Drops and recreates tables when the schema version changes
            .build()

    }
}
