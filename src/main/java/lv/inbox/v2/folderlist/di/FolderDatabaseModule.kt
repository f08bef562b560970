/*
 * Hilt singleton bindings that build one Room database for the folder list and expose its DAO to
 * anything that injects FolderDao.
 */
package lv.inbox.v2.folderlist.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase

@Module
@InstallIn(SingletonComponent::class)
object FolderDatabaseModule {

    /**
     * The database file is named folder_list; on a schema version change with no matching
     * migration, Room drops and recreates the tables, so stored folder rows are lost.
     */
    @Provides
    @Singleton
    fun provideFolderDatabase(@ApplicationContext appContext: Context): FolderDatabase =
        Room.databaseBuilder(
            appContext,
            FolderDatabase::class.java,
            "folder_list"
        ).fallbackToDestructiveMigration().build()

    /**
     * Taken from the singleton database above, so every injection shares one DAO source.
     */
    @Provides
    @Singleton
    fun provideFolderDao(database: FolderDatabase): FolderDao = database.folderDao()
}
