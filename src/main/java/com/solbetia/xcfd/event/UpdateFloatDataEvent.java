package com.solbetia.xcfd.event;

/** Posted on the app EventBus when the floating-window products were edited. */
public class UpdateFloatDataEvent {
}
