/*
 * Supplies the PromotionListRepository: get() resolves the application Context through the stored
 * provider, then the static promotionRepository method delegates to MailAppHiltModule.INSTANCE and
 * checks the result is not null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.promotion.PromotionListRepository;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_PromotionRepositoryFactory implements Factory<PromotionListRepository> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_PromotionRepositoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PromotionListRepository get() {
    return promotionRepository(appContextProvider.get());
  }

  /**
   * Same as calling the constructor; the provider is only stored, so the Context is not fetched
   * until get() runs.
   */
  public static MailAppHiltModule_PromotionRepositoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_PromotionRepositoryFactory(appContextProvider);
  }

  /**
   * A null from the module makes checkNotNullFromProvides throw rather than return null to the
   * injection site.
   */
  public static PromotionListRepository promotionRepository(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.promotionRepository(appContext));
  }
}
