// Stand-in for an outside SDK's credential holder (com.toolkit.sdk.auth.ServiceAuth): the calls
// are accepted, nothing is verified or sent.
package com.toolkit.sdk.auth;

public class ServiceAuth {
    public static void setCredentials(String appKey, String appSecret) {
    }

    public static void setKey(String appKey) {
    }
}
