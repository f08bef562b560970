/*
 * Stand-in for the Gemius SDK's AudienceConfig (com.gemius.sdk.audience), which no registry
 * reachable here serves: the script identifier and hit collector host, kept in memory.
 */
package com.gemius.sdk.audience;

public class AudienceConfig {
    private static final AudienceConfig SINGLETON = new AudienceConfig();

    private String scriptIdentifier;
    private String hitCollectorHost;

    public static AudienceConfig getSingleton() {
        return SINGLETON;
    }

    public String getScriptIdentifier() {
        return scriptIdentifier;
    }

    public void setScriptIdentifier(String scriptIdentifier) {
        this.scriptIdentifier = scriptIdentifier;
    }

    public void setHitCollectorHost(String hitCollectorHost) {
        this.hitCollectorHost = hitCollectorHost;
    }
}
