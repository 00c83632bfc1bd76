package com.prilaren.vogo;

/**
 * Candidate word or phrase set
 */
public class CandidateEntry extends CandidateList {

	/**
	 * Candidate type: recognition result
	 */
	public static final int CANDIDATE_TYPE_RECOG = Integer.MAX_VALUE;

	/**
	 * Candidate type: unrecognized
	 */
	public static final int CANDIDATE_TYPE_UNREG = Integer.MIN_VALUE;

	protected int type = CANDIDATE_TYPE_UNREG;

	private int serial = -1;

	char selected;

	private Object tag;
	private Object extra;

	/**
	 * Create candidate list
	 *
	 * @param id		candidate set ID
	 * @param type		set type
	 * @param serial	candidate serial ID
	 */
	CandidateEntry(int id, int type, int serial) {
		super(id);

		this.type = type;
		this.serial = serial;
	}

	/**
	 * Create an unregistered candidate set with serial ID 0
	 * @param id	candidate set ID
	 * @return new candidate set
	 */
	static CandidateEntry createUnregistered(int id) {
		// Unregistered entries get serial 0, not the -1 field default.
		return new CandidateEntry(id, CANDIDATE_TYPE_UNREG, 0);
	}

	/**
	 * Get list type
	 * @return type of this list
	 */
	public final int getType() {
		return type;
	}

	/**
	 * Clone this set
	 */
	@Override
	protected Object clone() {
		CandidateEntry set;
		// The clone gets a sorted copy of the candidates and shares tag and extra by reference.
		// selected is not copied and restarts at '\0'.
		set = new CandidateEntry(id, type, serial);
		set.setCandidates(getCandidates());
		set.tag = tag;
		set.extra = extra;

		return set;
	}

	/**
	 * Compare candidate set
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof CandidateEntry) {
			CandidateEntry cmp;
			cmp = (CandidateEntry) object;
			return (cmp.id == id);
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("{ ID: ");
		buf.append(id);
		buf.append(", Type: ");

		// Any type other than the two sentinels prints as Phon.
		if (type == CANDIDATE_TYPE_RECOG)
			buf.append("Recog");
		else if (type == CANDIDATE_TYPE_UNREG)
			buf.append("Unreg");
		else
			buf.append("Phon");

		buf.append(", Ser ID: ");
		buf.append(serial);

		// '\0' means nothing is selected, so that part is left out.
		if (selected != '\0') {
			buf.append(", Selected: ");
			buf.append(selected);
		}
		buf.append(", Items: ");
		buf.append(candidates.size());
		buf.append(" [");
		for (int i = 0; i < candidates.size(); i++) {
			buf.append((i == 0) ? "\"" : ", \"");
			buf.append(candidates.get(i));
			buf.append("\"");
		}
		buf.append("] }");

		return buf.toString();
	}
}
