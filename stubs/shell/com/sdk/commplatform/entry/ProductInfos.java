/* Stand-in for the payment shell that loads this plug-in (not part of the SDK). */
package com.sdk.commplatform.entry;

public class ProductInfos {
    public String productId;

    public String productName;

    public String productDescription;

    public String price;
}
