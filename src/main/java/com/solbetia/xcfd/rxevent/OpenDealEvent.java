package com.solbetia.xcfd.rxevent;

/** Asks the main screen to open the deal screen of a product id. */
public class OpenDealEvent {
    public String product;
}
