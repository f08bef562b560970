/*
 * Supplies a ContactSyncer.Factory built from an application-qualified Context. The constructor
 * and create() only store the Context provider; get() reads it and hands the Context to the static
 * contactSyncerFactoryV2, which calls the module.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.sync.contacts.ContactSyncer;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_ContactSyncerFactoryV2Factory implements Factory<ContactSyncer.Factory> {
  private final Provider<Context> contextProvider;

  public MailAppHiltModule_ContactSyncerFactoryV2Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContactSyncer.Factory get() {
    return contactSyncerFactoryV2(contextProvider.get());
  }

  public static MailAppHiltModule_ContactSyncerFactoryV2Factory create(
      Provider<Context> contextProvider) {
    return new MailAppHiltModule_ContactSyncerFactoryV2Factory(contextProvider);
  }

  public static ContactSyncer.Factory contactSyncerFactoryV2(Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
    // of get() never receive a null factory.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.contactSyncerFactoryV2(context));
  }
}
