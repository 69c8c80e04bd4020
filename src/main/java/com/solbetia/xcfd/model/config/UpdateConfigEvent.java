/*
 * A fieldless type that carries no data; only its class identifies it.
 */
package com.solbetia.xcfd.model.config;

public class UpdateConfigEvent {
}
