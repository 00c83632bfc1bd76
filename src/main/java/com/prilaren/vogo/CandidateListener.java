package com.prilaren.vogo;

/**
 * Callback to listen to candidate item selection
 */
public interface CandidateListener {

	/**
	 * Called when a candidate is selected
	 * @param candidate selected candidate
	 */
	public void onCandidateSelected(Candidate candidate);

	/**
	 * Called when a candidate is selected
	 * @param candidate selected candidate
	 */
	public void onCandidateTouch(Candidate candidate, boolean removed);

	/**
	 * Called when candidate list is cleared
	 */
	public void onCleared();
}
