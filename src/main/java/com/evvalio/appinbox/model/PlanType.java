/*
 * String constants naming the two plan kinds, "Free" and "Paid".
 */
package com.evvalio.appinbox.model;

public class PlanType {
	public static final String FREE = "Free";
	public static final String PAID = "Paid";
}
