/*
 * Hilt binding that supplies Oauth2ApiService as one Oauth2ApiServiceImpl, built without arguments
 * and shared app-wide through the singleton component.
 */
package lv.inbox.v2.login.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lv.inbox.v2.login.api.Oauth2ApiService
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl

@Module
@InstallIn(SingletonComponent::class)
object LoginModule {

	@Provides
	@Singleton
	fun provideOauth2ApiService(): Oauth2ApiService {
		return Oauth2ApiServiceImpl()
	}
}
