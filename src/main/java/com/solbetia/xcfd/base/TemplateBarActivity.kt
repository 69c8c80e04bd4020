/*
 * An empty abstract activity that adds nothing to HandleExceptionActivity.
 */
package com.solbetia.xcfd.base

abstract class TemplateBarActivity : HandleExceptionActivity() {
}
