package jp.co.cyberagent.base.parrot.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's SKU details as the product list shows them, read from the store's JSON.
 */
public class SkuDetails {
    private final JSONObject mParsedJson;

    public SkuDetails(String json) throws JSONException {
        mParsedJson = new JSONObject(json);
    }

    public String getPrice() {
        return mParsedJson.optString("price");
    }

    public String getTitle() {
        return mParsedJson.optString("title");
    }

    public String getDescription() {
        return mParsedJson.optString("description");
    }

    public String getType() {
        return mParsedJson.optString("type");
    }
}
