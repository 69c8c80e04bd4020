/*
 * Marker exception that HandleExceptionActivity only logs, and only when debugging.
 */
package com.solbetia.xcfd.exception;

public class ResourceReleaseException extends Exception{
}
