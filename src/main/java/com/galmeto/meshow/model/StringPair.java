/*
 * Mutable pair of two strings with no equality, hashing or null checks.
 */
package com.galmeto.meshow.model;

public final class StringPair {
	public String first;
	public String second;
}
