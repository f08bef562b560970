/*
 * Declares two operations, showSoftInput and hideSoftInput, each acting on a supplied
 * InputMethodManager.
 */
package androidx.compose.foundation.text2.service;

import android.view.inputmethod.InputMethodManager;

import org.jetbrains.annotations.NotNull;

public interface ImmHelper {
   void showSoftInput(@NotNull InputMethodManager imm);

   void hideSoftInput(@NotNull InputMethodManager imm);
}
