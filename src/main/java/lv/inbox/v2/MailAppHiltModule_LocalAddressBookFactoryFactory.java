/*
 * Supplies a LocalAddressBook.Factory by passing an application-qualified Context to the module's
 * localAddressBookFactory method. The Context provider is held from construction and consulted on
 * every get(), and the static method lets a caller supply the Context directly.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.sync.contacts.LocalAddressBook;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_LocalAddressBookFactoryFactory implements Factory<LocalAddressBook.Factory> {
  private final Provider<Context> contextProvider;

  public MailAppHiltModule_LocalAddressBookFactoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalAddressBook.Factory get() {
    return localAddressBookFactory(contextProvider.get());
  }

  public static MailAppHiltModule_LocalAddressBookFactoryFactory create(
      Provider<Context> contextProvider) {
    return new MailAppHiltModule_LocalAddressBookFactoryFactory(contextProvider);
  }

  public static LocalAddressBook.Factory localAddressBookFactory(Context context) {
    // A null from the module is turned into NullPointerException here rather than reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.localAddressBookFactory(context));
  }
}
