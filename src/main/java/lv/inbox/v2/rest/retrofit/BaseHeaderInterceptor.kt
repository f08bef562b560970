package lv.inbox.v2.rest.retrofit

import android.accounts.Account
import android.content.Context
import lv.inbox.mailapp.rest.retrofit.ServiceBuilder
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.AppConf

/**
 * The headers of the mailapp ServiceBuilder: User-Agent, X-Client-Id, and X-User-Id when there is
 * an account.
 */
class BaseHeaderInterceptor(context: Context, account: Account?) : ServiceBuilder.BaseHeaderInterceptor(
    AppConf.get(context).ua,
    listOfNotNull("X-Client-Id" to AndroidUtils.getId(context), account?.let { "X-User-Id" to it.name }).toMap()
)
