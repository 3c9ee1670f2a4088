// Stand-in for the iflytek speech SDK's recognition result.
package com.iflytek.speech;

public class RecognizerResult {
	public String text;
}
