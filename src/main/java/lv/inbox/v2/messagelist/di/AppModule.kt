/*
 * Declares an empty Hilt module installed in the application-wide singleton component.
 */
package lv.inbox.v2.messagelist.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

}
