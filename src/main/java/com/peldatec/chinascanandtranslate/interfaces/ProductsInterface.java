/*
 * Delivers queried products, keyed by string, together with a result code.
 */
package com.peldatec.chinascanandtranslate.interfaces;

import com.peldatec.chinascanandtranslate.utils.purchase.ProductQuery;

import java.util.HashMap;

public interface ProductsInterface {
    void productsResponse(HashMap<String, ProductQuery.Product> products, int code);
}
