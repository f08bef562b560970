/*
 * Hilt module in the singleton component that builds one Room database named user_labels, hands
 * out the DAO taken from it, and creates the server-side labels service from the named HTTP client
 * and the account manager singleton.
 */
package lv.inbox.v2.labels.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Named
import javax.inject.Singleton
import lv.inbox.v2.labels.data.local.UserLabelDatabase
import lv.inbox.v2.labels.data.local.UserLabelsDao
import lv.inbox.v2.labels.data.server.LabelsService
import lv.inbox.v2.labels.data.server.LabelsServiceImpl
import lv.inbox.v2.login.AccountManagerSingleton

@Module
@InstallIn(SingletonComponent::class)
object LabelDatabaseModule {

    // Provides the label database, its DAO and the label server service.

    @Provides
    @Singleton
    fun provideLabelsDao(database: UserLabelDatabase): UserLabelsDao {
        return database.getLabelDao()
    }

    @Provides
    @Singleton
    fun provideLabelsDatabase(@ApplicationContext appContext: Context): UserLabelDatabase {
        return Room.databaseBuilder(
            appContext,
            UserLabelDatabase::class.java, "user_labels"
        )
            .fallbackToDestructiveMigration()
            .build()
    }

    /**
     * Hilt binds this by its LabelsService return type; the qualifier must match the provider
     * named defaultHttpClient.
     */
    @Provides
    @Singleton
    fun provideEnvelopeService(
        @Named("defaultHttpClient") httpClient: HttpClient,
        accountManagerSingleton: AccountManagerSingleton
    ): LabelsService = LabelsServiceImpl(httpClient, accountManagerSingleton)
}
