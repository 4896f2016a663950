/*
 * Holds fixed fallback product texts keyed as product id plus "_desc", "_price" or "_type" for the
 * premium purchase and three subscriptions. The map is built once and wrapped read-only, and
 * getDefaultValue returns null for any key it lacks.
 */
package com.peldatec.chinascanandtranslate.utils.purchase;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProductDefaultCache {

    public static final Map<String, String> defaultCache;

    static {
        Map<String, String> cache = new HashMap<>();
        // The one-time purchase is typed "nonConsumable" and each subscription "sub".
        cache.put(ProductQuery.PREMIUM_PRODUCT_ID + "_desc", "成为高级用户");
        cache.put(ProductQuery.PREMIUM_PRODUCT_ID + "_price", "41.00");
        cache.put(ProductQuery.PREMIUM_PRODUCT_ID + "_type", "nonConsumable");

        cache.put(ProductQuery.PREMIUM_SUBSCRIPTION_10_DAYS + "_desc", "10 days Premium");
        cache.put(ProductQuery.PREMIUM_SUBSCRIPTION_10_DAYS + "_price", "9.90");
        cache.put(ProductQuery.PREMIUM_SUBSCRIPTION_10_DAYS + "_type", "sub");

        cache.put(ProductQuery.PREMIUM_SUBSCRIPTION_15_DAYS + "_desc", "15 days Premium");
        cache.put(ProductQuery.PREMIUM_SUBSCRIPTION_15_DAYS + "_price", "15.00");
        cache.put(ProductQuery.PREMIUM_SUBSCRIPTION_15_DAYS + "_type", "sub");

        cache.put(ProductQuery.PREMIUM_SUBSCRIPTION_30_DAYS + "_desc", "1 month Premium");
        cache.put(ProductQuery.PREMIUM_SUBSCRIPTION_30_DAYS + "_price", "25.00");
        cache.put(ProductQuery.PREMIUM_SUBSCRIPTION_30_DAYS + "_type", "sub");

        defaultCache = Collections.unmodifiableMap(cache);
    }

    /**
     * Callers must handle null for unknown keys.
     */
    public static @Nullable
    String getDefaultValue(String key) {
        return defaultCache.get(key);
    }
}
