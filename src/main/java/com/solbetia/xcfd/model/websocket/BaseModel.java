/*
 * Empty common supertype for the websocket models, with no fields or methods.
 */
package com.solbetia.xcfd.model.websocket;

public abstract class BaseModel {
}
