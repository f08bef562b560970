/*
 * Hilt builds one AppRatingManager with the application context and keeps it in the singleton
 * component, so every injection point and AppRatingEntryPoint get the same instance.
 */
package lv.inbox.v2.rating.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lv.inbox.v2.rating.AppRatingManager

@Module
@InstallIn(SingletonComponent::class)
object AppRatingModule {

    @Provides
    @Singleton
    fun provideAppRatingManager(
        @ApplicationContext context: Context
    ): AppRatingManager = AppRatingManager(context)
}
