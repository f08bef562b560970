/*
 * Builds Retrofit service proxies on the app-wide OkHttp builder, adding a base-header
 * interceptor, an authentication interceptor and logging. Each build call assembles a new client
 * and Retrofit instance for the requested class, with Gson for bodies. The Factory lets callers
 * choose the base URL and optional user credentials per service.
 */
package lv.inbox.v2.rest

import android.content.Context
import lv.inbox.auth.AuthenticationHelper
import lv.inbox.mailapp.MailAppModule
import lv.inbox.v2.rest.retrofit.AuthenticatedInterceptor
import lv.inbox.v2.rest.retrofit.BaseHeaderInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

class ServiceBuilder(private val baseUrl: String,
                     private val userAuthentication: UserAuthentication?,
                     private val authticationHelper: AuthenticationHelper,
                     private val context: Context
) {

    fun interface Factory {
        fun create(baseUrl: String, userAuthentication: UserAuthentication?): ServiceBuilder
    }

    fun <T> build(clazz: Class<T>): T {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        // A null userAuthentication still creates both interceptors, handing them a null account
        // and null credentials rather than leaving them out.
        val headerInterceptor = BaseHeaderInterceptor(context, userAuthentication?.account)
        val authenticatedInterceptor = AuthenticatedInterceptor(authticationHelper, userAuthentication)
        // OkHttp runs application interceptors in the order they are added, so headers are applied
        // before authentication, followed by both loggers.
        val okHttpBuilder = okBuilder(context, listOf(headerInterceptor, authenticatedInterceptor, logging))

        val retrofit = Retrofit.Builder()
                .client(okHttpBuilder.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(clazz)
    }

    companion object {
        val log: Timber.Tree = Timber.tag("ServiceBuilder")

        val logger = HttpLoggingInterceptor.Logger { message -> log.d(message) }
        /**
         * Every client built here shares this one logging interceptor, and okBuilder resets its
         * level to NONE on each call.
         */
        val loggingInterceptor = HttpLoggingInterceptor(logger)

        fun okBuilder(context: Context, interceptors: List<Interceptor>): OkHttpClient.Builder {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

            val okHttpBuilder = MailAppModule.okHttpClientBuilder()
            for (interceptor in interceptors) {
                okHttpBuilder.addInterceptor(interceptor)
            }
            okHttpBuilder.addInterceptor(loggingInterceptor)

            return okHttpBuilder!!
        }
    }
}
