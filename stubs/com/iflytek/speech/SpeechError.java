// Stand-in for the iflytek speech SDK's recognition error.
package com.iflytek.speech;

public class SpeechError {
}
