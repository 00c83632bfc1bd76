/*
 * Holds what ResultParser collects from one result document: status flags, and the n-best texts
 * and candidate sets, each with its count.
 */
package com.prilaren.vogo;

final class RecognitionResult {

	public static final int RECOG_SUCCESS = 1;
	public static final int RECOG_FAILURE = 0;
	public static final int RECOG_ERROR = 4;

	public int flags = -1;
	public String[] nbestTexts = null;
	public int nbestCount = 0;
	public String[][] candidateSets = null;
	public int candidateSetCount = 0;

	/**
	 * This is a bit test, so RECOG_FAILURE, which is 0, never tests true.
	 */
	public static boolean hasFlag(RecognitionResult result, int flag) {
		return (result.flags & flag) != 0;
	}
}
