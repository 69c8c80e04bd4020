/*
 * Wraps a single ProductModel under the key product.
 */
package com.solbetia.xcfd.model;

public class ProductsInfoModel {

    public ProductModel product;

}
