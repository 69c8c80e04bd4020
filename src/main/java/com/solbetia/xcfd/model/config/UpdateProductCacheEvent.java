/*
 * Another empty type with no fields; its class alone tells it apart.
 */
package com.solbetia.xcfd.model.config;

public class UpdateProductCacheEvent {
}
