/*
 * Dagger factory for Picasso that calls the module's picasso method with the application-qualified
 * Context. get reads the provider and calls the module on each request, and this class keeps no
 * Picasso of its own. Whether repeated calls share one Picasso depends on the module. The static
 * picasso method makes the same call directly, and a null return fails the not-null check.
 */
package lv.inbox.v2;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_PicassoFactory implements Factory<Picasso> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_PicassoFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public Picasso get() {
    return picasso(appContextProvider.get());
  }

  public static MailAppHiltModule_PicassoFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_PicassoFactory(appContextProvider);
  }

  public static Picasso picasso(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.picasso(appContext));
  }
}
