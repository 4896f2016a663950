/*
 * Keeps a fixed set of four purchasable products whose description, price and type are cached in a
 * private preferences file and refreshed from a server product list. Construction loads each
 * product from that cache, falling back to ProductDefaultCache values. run() sends one
 * asynchronous request at a time, merges entries whose name matches a known product id, writes
 * every product back when any field changed, and reports an error code to the listener.
 * isUpdated() turns true only after a successful merge, and getProducts() returns the live map
 * that the network callback mutates.
 */
package com.peldatec.chinascanandtranslate.utils.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ProductQuery {
    /**
     * Codes passed to Listener.productsRequestEnded; NO_ERROR means the list was fetched and
     * merged.
     */
    public static final int NO_ERROR = 0;
    public static final int NETWORK_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;

    /**
     * Keyed by product id; getProducts returns this same map, so holders see changes made by the
     * response callback.
     */
    private HashMap<String, Product> products;
    private boolean isUpdated;
    /**
     * Keeps at most one request in flight; cleared again on both the failure and the success path
     * so a later run() can retry.
     */
    private boolean requestWasSent;
    private Listener listener;
    private SharedPreferences sharedPreferences;
    public static String SUBSCRIPTION_TYPE = "sub";
    public static String NON_CONSUMABLES_TYPE = "nonConsumable";
    public static String PREMIUM_PRODUCT_ID = "Premium_user";
    public static String PREMIUM_SUBSCRIPTION_10_DAYS = "10_days";
    public static String PREMIUM_SUBSCRIPTION_15_DAYS = "15_days";
    public static String PREMIUM_SUBSCRIPTION_30_DAYS = "1_month";

    /**
     * Inner class so the constructor can read the enclosing sharedPreferences; each field is
     * stored under the id plus "_desc", "_price" or "_type".
     */
    public class Product {
        String id;
        public float price;
        public String description;
        public String type;

        Product(String id) {
            this.id = id;
            this.description = sharedPreferences.getString(this.id + "_desc", ProductDefaultCache.getDefaultValue(this.id + "_desc"));
            // The default price comes back as a string, so Float.parseFloat throws
            // NumberFormatException at construction if it is not numeric.
            this.price = sharedPreferences.getFloat(this.id + "_price", Float.parseFloat(ProductDefaultCache.getDefaultValue(this.id + "_price")));
            this.type = sharedPreferences.getString(this.id + "_type", ProductDefaultCache.getDefaultValue(this.id + "_type"));
        }

        /**
         * Only stages the three values; the caller must apply or commit the editor.
         */
        void putDataInEditor(SharedPreferences.Editor editor) {
            editor.putString(this.id + "_desc", this.description);
            editor.putFloat(this.id + "_price", this.price);
            editor.putString(this.id + "_type", this.type);
        }
    }

    ProductQuery(Context context, Listener listener) {
        sharedPreferences = context.getSharedPreferences("products_shared_preferences", Context.MODE_PRIVATE);
        this.listener = listener;
        isUpdated = false;
        requestWasSent = false;
        products = new HashMap<>();
        // Only these ids are recognized; server entries with any other name are ignored during the
        // merge.
        products.put(PREMIUM_PRODUCT_ID, new Product(PREMIUM_PRODUCT_ID));
        products.put(PREMIUM_SUBSCRIPTION_10_DAYS, new Product(PREMIUM_SUBSCRIPTION_10_DAYS));
        products.put(PREMIUM_SUBSCRIPTION_15_DAYS, new Product(PREMIUM_SUBSCRIPTION_15_DAYS));
        products.put(PREMIUM_SUBSCRIPTION_30_DAYS, new Product(PREMIUM_SUBSCRIPTION_30_DAYS));
    }

    void run() {
        if (!requestWasSent) {
            requestWasSent = true;
            Request request = new Request.Builder().url("https://api.purchase.example/china/api/product_list").build();
            Call call = Api.getClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    requestWasSent = false;
                    // A cancelled call resets the guard but reports nothing to the listener.
                    if (!call.isCanceled()) {
                        // A missing exception means the server answered with an unusable reply
                        listener.productsRequestEnded(e == null ? INTERNAL_ERROR : NETWORK_ERROR);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null && response.isSuccessful()) {
                        JSONObject result = JSON.parseObject(responseBody.string());
                        // Status "0" means success; any other value goes to onFailure with a null
                        // exception, which reports INTERNAL_ERROR.
                        if ("0".equals(result.getString("status"))) {
                            JSONArray array = result.getJSONArray("data");
                            boolean wasChanged = false;
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject item = (JSONObject) array.get(i);
                                // An unknown name gives null here and the item is skipped.
                                Product product = products.get(item.getString("name"));
                                if (product != null) {
                                    String newDesc = item.getString("description");
                                    String newType = item.getString("type");
                                    float newPrice = item.getFloat("price");
                                    // If the server sends the same description, type and price as
                                    // the cache, for example 4.99 against a cached 4.99, nothing
                                    // is marked changed and no write happens.
                                    if (!newDesc.equals(product.description) || !newType.equals(product.type) || newPrice != product.price) {
                                        product.price = newPrice;
                                        product.type = newType;
                                        product.description = newDesc;
                                        wasChanged = true;
                                    }
                                }
                            }
                            if (wasChanged) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // All products are rewritten, not just the changed ones; apply()
                                // saves asynchronously.
                                for (Map.Entry<String, Product> entry : products.entrySet()) {
                                    entry.getValue().putDataInEditor(editor);
                                }
                                editor.apply();
                            }
                            // Set before the listener runs because PurchaseStatus reads
                            // isUpdated() inside productsRequestEnded.
                            isUpdated = true;
                            requestWasSent = false;
                            listener.productsRequestEnded(NO_ERROR);
                        } else {
                            onFailure(call, null);
                        }
                    } else {
                        onFailure(call, null);
                    }
                }
            });
        }
    }

    boolean isUpdated() {
        return isUpdated;
    }

    HashMap<String, Product> getProducts() {
        return products;
    }

    /**
     * Called from OkHttp's callback thread, not the main thread.
     */
    interface Listener {
        void productsRequestEnded(int errorCode);
    }
}
