package com.prilaren.vogo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * List of candidate words or phrases
 */
public class CandidateList implements Cloneable {

	protected int id = 0;
	protected ArrayList candidates = new ArrayList();
	/**
	 * Display order set from outside. It is dropped whenever the candidates are replaced or the
	 * list is cloned.
	 */
	Integer[] order = null;


	public CandidateList(int id) {
		super();
		this.id = id;
	}

	/**
	 * Set list of candidate words
	 * @param list	list of candidate items
	 * @return number of candidate words
	 */
	public final int setCandidates(Candidate[] list) {

		// This replaces the items rather than appending. A null array leaves the list empty.
		candidates.clear();
		order = null;

		if (list != null) {

			for (int i = 0; i < list.length; i++) {
				candidates.add(list[i]);
			}
		}

		return candidates.size();
	}

	protected final void setOrder(Integer[] order) {
		this.order = order;
	}

	/**
	 * Get candidates set ID
	 * @return candidate ID
	 */
	public final int getId() {
		return id;
	}

	/**
	 * Find candidate item with ID
	 * @param id	candidate item ID
	 */
	public final Candidate findById(int id) {
		Candidate candidate;
		// Scans from the end, so with duplicate IDs the item added last is returned. Null entries
		// are skipped.
		for (int i = candidates.size() - 1; i >= 0; --i) {
			candidate = (Candidate) candidates.get(i);
			if (candidate != null)
				if (candidate.getId() == id)
					return candidate;
		}

		return null;
	}

	/**
	 * Check if currently listed candidates contain another set of candidates
	 * @param list list of candidates
	 * @return true if list of candidates in this object contains all elements in list
	 */
	public final boolean containsAllCandidates(Candidate[] list) {
		// A null array counts as contained only when this list is empty. Matching goes through
		// Candidate.equals, which compares text only.
		return (list == null) ? candidates.isEmpty() : candidates.containsAll(Arrays.asList(list));
	}

	/**
	 * Get list of candidate words
	 * @return currently listed candidate words, sorted.
	 */
	public final Candidate[] getCandidates() {
		Candidate[] list;
		if (candidates.isEmpty()) {
			list = new Candidate[] { };
		} else {
			Candidate[] temp = new Candidate[candidates.size()];
			list = (Candidate[]) candidates.toArray(temp);
			// Only the returned copy is sorted. The backing list keeps insertion order, which is
			// what toString prints.
			Arrays.sort(list);
		}

		return list;
	}

	/**
	 * Clone this list of candidates
	 */
	@Override
	protected Object clone() {
		CandidateList set = new CandidateList(id);
		set.setCandidates(getCandidates());
		return set;
	}

	/**
	 * Get candidates count
	 * @return count of candidate words
	 */
	public final int size() {
		return candidates.size();
	}

	/**
	 * Clear candidate display order
	 */
	protected final void clearOrder() {
		order = null;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("{ ID: ");
		sb.append(id);
		sb.append(", Items: ");
		sb.append(candidates.size());

		sb.append(" [");
		for (int i = 0; i < candidates.size(); i++) {
			sb.append((i == 0) ? "\"" : ", \"");
			sb.append(candidates.get(i));
			sb.append("\"");
		}
		sb.append("] }");

		return sb.toString();
	}
}
