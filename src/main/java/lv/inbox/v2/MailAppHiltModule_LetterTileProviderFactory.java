/*
 * Supplies a LetterTileProvider from the module's letterTileProvider method, which takes no
 * arguments, so the factory has no fields.
 */
package lv.inbox.v2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import lv.inbox.android.avatar.LetterTileProvider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MailAppHiltModule_LetterTileProviderFactory implements Factory<LetterTileProvider> {
  /**
   * Each get() calls the module again; whether that yields a new LetterTileProvider is up to the
   * module.
   */
  @Override
  public LetterTileProvider get() {
    return letterTileProvider();
  }

  /**
   * Returns the same shared factory on every call instead of allocating one.
   */
  public static MailAppHiltModule_LetterTileProviderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LetterTileProvider letterTileProvider() {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.letterTileProvider());
  }

  public static final class InstanceHolder {
    private static final MailAppHiltModule_LetterTileProviderFactory INSTANCE = new MailAppHiltModule_LetterTileProviderFactory();

    private InstanceHolder() {}
  }
}
