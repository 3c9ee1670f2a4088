/*
 * Exposes the SDK version as a public, reassignable static string.
 */
package com.teltavik.tools;

/**
 * SDK版本
 */
public class MyApplication {

	public static String version = "1.0";
}
