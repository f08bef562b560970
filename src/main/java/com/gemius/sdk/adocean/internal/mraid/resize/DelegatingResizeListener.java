/*
 * Forwards each resize callback to an optional wrapped listener, and turns every call into a no-op
 * when none was given, so callers need no null checks.
 */
package com.gemius.sdk.adocean.internal.mraid.resize;

import androidx.annotation.Nullable;

public class DelegatingResizeListener implements ResizeListener {

    /**
     * Fixed at construction. When it is null, every callback is ignored.
     */
    @Nullable
    private final ResizeListener delegate;

    public DelegatingResizeListener(@Nullable ResizeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResizeSuccess() {
        if (this.delegate != null) delegate.onResizeSuccess();
    }

    @Override
    public void onResizeError(ResizeException exception) {
        if (this.delegate != null) this.delegate.onResizeError(exception);
    }

    @Override
    public void onCloseButtonClick() {
        if (this.delegate != null) this.delegate.onCloseButtonClick();
    }
}
