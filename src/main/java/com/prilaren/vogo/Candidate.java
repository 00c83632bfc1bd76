package com.prilaren.vogo;

/**
 * Candidate item
 */
public class Candidate implements Cloneable, Comparable {

	/**
	 * Candidate item ID
	 */
	protected int id;

	/**
	 * Candidate text
	 */
	protected String text;

	/**
	 * User-defined data storage
	 */
	private Object tag;

	/**
	 * Create candidate item with ID and text
	 * @param id	item ID
	 * @param item	candidate text
	 */
	public Candidate(int id, String item) {
		this.id = id;
		this.text = item;
	}

	/**
	 * Get candidate item ID
	 * @return ID of this item
	 */
	public final int getId() {
		return id;
	}

	/**
	 * Get candidate text
	 * @return text string of this item
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Clone this candidate item
	 */
	protected Object clone() {
		Candidate candidate = new Candidate(id, text);
		if (tag != null)
			candidate.tag = tag;
		return candidate;
	}

	/**
	 * Compare candidate item
	 */
	public int compareTo(Object object) {
		// Orders longer text first, then ascending ID, then text: "abc" sorts before "ab". A null
		// argument returns 1. text must be non-null, and a non-Candidate argument throws
		// ClassCastException.
		int result;
		Candidate comp = (Candidate) object;
		if (comp == null) {
			result = 1;
		} else {
			int len1 = text.length();
			int len2 = comp.text.length();
			if (len1 != len2) {
				result = ((len1 > len2) ? -1 : 1);
			} else {
				result = (id != comp.id) ? ((id > comp.id) ? 1 : -1) : text.compareTo(comp.text);
			}
		}
		return result;
	}

	/**
	 * Compare candidate item
	 * @param cmp	candidate to be compared
	 * @return true if candidate is the same
	 */
	@Override
	public boolean equals(Object cmp) {

		boolean equals = false;

		if ((cmp != null) && (cmp instanceof Candidate)) {
			Candidate candidate = (Candidate) cmp;
			// Equality compares text only, while compareTo also weighs ID. Two equal items with
			// different IDs still sort apart.
			equals = text.equals(candidate.text);
		}
		return equals;
	}

	/**
	 * Convert candidate item to string
	 */
	public final String toString() {
		return text;
	}
}
