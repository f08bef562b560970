/*
 * Forwards each expand callback to an optional wrapped listener, and turns every call into a no-op
 * when none was given, so callers need no null checks.
 */
package com.gemius.sdk.adocean.internal.mraid.expand;

import androidx.annotation.Nullable;

public class DelegatingExpandListener implements ExpandListener {

    /**
     * May be null, and it is fixed at construction.
     */
    private final ExpandListener delegate;

    public DelegatingExpandListener(@Nullable ExpandListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onExpandSuccess() {
        if (this.delegate != null) this.delegate.onExpandSuccess();
    }

    @Override
    public void onExpandError(ExpandException exception) {
        if (this.delegate != null) this.delegate.onExpandError(exception);
    }

    @Override
    public void onCloseButtonClick() {
        if (this.delegate != null) this.delegate.onCloseButtonClick();
    }
}
