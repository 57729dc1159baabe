// Stands in for the markets' in-app billing client (Cafe Bazaar / Myket Purchase); no billing service is reached.
package com.bramevik.inshop.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A market purchase: the market's signature, the purchase JSON it signed and the request id.
 * Product id, purchase state and token are read from the JSON ("productId", "purchaseState",
 * "purchaseToken"). A null JSON gives an empty purchase (no product, no token, state -1); text that
 * is not JSON is rejected with IllegalArgumentException.
 */
public class Purchase {
    /** purchaseState of a paid purchase, as the markets report it. */
    static final int STATE_PURCHASED = 0;

    private final String signature;
    private final String jsonData;
    private final String rqId;
    private final String productId;
    private final String token;
    private final int purchaseState;

    public Purchase(String signature, String jsonData, String rqId) {
        this.signature = signature;
        this.jsonData = jsonData;
        this.rqId = rqId;
        if (jsonData == null) {
            productId = null;
            token = null;
            purchaseState = -1;
        } else {
            try {
                // Only three fields are read here, while the real Purchase also reads orderId,
                // packageName, purchaseTime and developerPayload.
                JSONObject json = new JSONObject(jsonData);
                productId = json.optString("productId", null);
                token = json.optString("purchaseToken", null);
                purchaseState = json.optInt("purchaseState", -1);
            } catch (JSONException e) {
                // The real Purchase constructor throws JSONException itself, while this stub wraps
                // it in IllegalArgumentException instead.
                throw new IllegalArgumentException("Purchase data is not JSON: " + jsonData, e);
            }
        }
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getRqId() {
        return rqId;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(rqId:" + rqId + "):" + jsonData;
    }
}
