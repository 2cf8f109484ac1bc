/*
 * Stand-in for the iFlytek speech SDK's SpeechError, which no registry serves:
 * why a recognition ended early (the stand-in never fails, so onEnd gets null).
 */
package com.iflytek.speech;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;
}
