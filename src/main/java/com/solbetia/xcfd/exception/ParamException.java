/*
 * Marker exception that HandleExceptionActivity answers with a toast and finish.
 */
package com.solbetia.xcfd.exception;

public class ParamException extends Exception{
}
