/*
 * Stand-in for Huawei Mobile Services' ConnectionResult (com.huawei.hms.api), which no registry
 * reachable here serves: the result codes of HuaweiApiAvailability.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
