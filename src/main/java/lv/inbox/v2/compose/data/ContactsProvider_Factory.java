/*
 * Builds ContactsProvider from a single Context provider. get() resolves the Context and passes it
 * to newInstance. create() wraps a provider in a new factory, and newInstance() constructs
 * directly from a Context.
 */
package lv.inbox.v2.compose.data;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The ApplicationContext qualifier means the injected Context is the one bound under that
 * qualifier, the application context, and not an activity's.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class ContactsProvider_Factory implements Factory<ContactsProvider> {
  private final Provider<Context> contextProvider;

  public ContactsProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContactsProvider get() {
    // A new ContactsProvider is made on every call, because no scope is declared here.
    return newInstance(contextProvider.get());
  }

  public static ContactsProvider_Factory create(Provider<Context> contextProvider) {
    return new ContactsProvider_Factory(contextProvider);
  }

  public static ContactsProvider newInstance(Context context) {
    return new ContactsProvider(context);
  }
}
