package com.prilaren.vogo;

/**
 * Callback to filter candidates
 */
public interface CandidateFilter {

	/**
	 * Filter candidate item
	 * @param id candidate item ID
	 * @param item candidate item
	 * @return true if item is accepted
	 */
	public boolean accept(int id, Candidate item);
}
