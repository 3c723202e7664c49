/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.entry;

public class AuthResult {
    public String resultCode;

    public String description;

    public String expiredTime;

    public String isTest;

    public ProductInfos[] productInfos;
}
