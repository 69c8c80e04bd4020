/*
 * Kinds of value a field holds: primitives, strings and structured payloads.
 */
package com.solbetia.xcfd.im.base;

public enum DataType {

    INT,
    CHAR,
    STRING,
    FLOAT,
    LONG,
    DOUBLE,
    BOOLEAN,

    XMLDATA,
    JSONDATA,
    DATA
}
