/*
 * Marker exception that makes HandleExceptionActivity show a toast and finish.
 */
package com.solbetia.xcfd.exception;

public class LoginRequiredException extends Exception{
}
