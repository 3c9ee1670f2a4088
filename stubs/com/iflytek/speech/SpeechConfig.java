// Stand-in for the iflytek speech SDK's settings: the sample rates.
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate8k, rate16k
	}
}
