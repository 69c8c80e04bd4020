/*
 * Serializable holder for a single url.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;

public class VerificationModel implements Serializable {

    public String url;
}
