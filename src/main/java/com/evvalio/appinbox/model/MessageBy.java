/*
 * String codes for who sent a message; GCMIntentService compares the owner field with ADMIN.
 */
package com.evvalio.appinbox.model;

public class MessageBy {
    public static final String AFFILIATE="1";
	public static final String ADMIN="2";
}
