/*
 * Supplies an AdsBannerService with no inputs. The module method takes no arguments, so create
 * returns a single shared factory held in InstanceHolder rather than building a new one.
 */
package lv.inbox.v2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import lv.inbox.v2.rest.AdsBannerService;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MailAppHiltModule_AdsBannerServiceProviderFactory implements Factory<AdsBannerService> {
  @Override
  public AdsBannerService get() {
    // Each get calls the module method again, so whether callers share one service depends on that
    // method.
    return adsBannerServiceProvider();
  }

  public static MailAppHiltModule_AdsBannerServiceProviderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AdsBannerService adsBannerServiceProvider() {
    // A null result from the module method causes a throw here.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.adsBannerServiceProvider());
  }

  // The shared factory is built when InstanceHolder is first loaded, which happens on the first
  // create call.
  public static final class InstanceHolder {
    private static final MailAppHiltModule_AdsBannerServiceProviderFactory INSTANCE = new MailAppHiltModule_AdsBannerServiceProviderFactory();

    private InstanceHolder() {
    }
  }
}
