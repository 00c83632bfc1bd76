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
	 * Called when a candidate is pressed or released
	 * @param candidate touched candidate
	 * @param pressed true when pressed, false when released
	 */
	public void onCandidateTouch(Candidate candidate, boolean pressed);

	/**
	 * Called when candidate list is cleared
	 */
	public void onCleared();
}
