/*
 * Stand-in for the Gemius SDK's DataProcessingConsentSource (com.gemius.sdk.usertracking), which
 * no registry reachable here serves: the source that MainActivity names.
 */
package com.gemius.sdk.usertracking;

public enum DataProcessingConsentSource {
    MANUAL_SETTINGS
}
