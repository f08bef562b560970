package lv.inbox.v2.rating.di

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import lv.inbox.v2.rating.AppRatingManager

/**
 * Hilt EntryPoint for accessing AppRatingManager from code that is not
 * injected by Hilt.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppRatingEntryPoint {
    /**
     * Returns the single AppRatingManager instance held by SingletonComponent.
     */
    fun appRatingManager(): AppRatingManager
}
