package com.prilaren.vogo;

import com.prilaren.log.DebugLog;
import com.prilaren.log.MonospaceChecker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * <p>Candidate Pool</p>
 * 
 * 
 * <p>Holds one candidate entry per character of the edited
 * text: inserts keyboard characters and recognized characters
 * with their candidate sets, and applies selected items</p>
 */
public final class CandidatePool implements CandidateFilter, ListUpdateListener {
	/**
	 * Initial capacity reads maxSize when the pool is built, so raiseMaxSize must come first.
	 */
	private ArrayList items = new ArrayList(maxSize);
	private int candidateCount = 0;
	private int idCounter = 0;
	private int generation = 0;

	/**
	 * Static, shared by every pool; 128 until raiseMaxSize sets 512.
	 */
	private static int maxSize = 0x80;

	/**
	 * Raise maximum size of candidate pool to 512
	 * @return previous maximum size of candidate pool
	 */
	public static int raiseMaxSize() {
		int oldValue = maxSize;
		maxSize = 512;
		return oldValue;
	}

	/**
	 * Insert empty-text CandidateEntry; designated to hold
	 * keyboard input;
	 * 
	 * @param offset
	 * @return total size of pool
	 */
	public final int insertEmptyItem(int offset) {
		int retval = -1;

		// offset may equal the size, which appends.
		if(offset >= 0 && offset <= items.size()) {
			CandidateEntry entry =
				new CandidateEntry(this.generation,
						CandidateEntry.CANDIDATE_TYPE_UNREG, 0);
			items.add(offset, entry);

			// Wraps to 0 once idCounter reaches 1073741824; the sum stays within int range up to
			// that point.
			if(idCounter + Integer.MAX_VALUE / 2 >= Integer.MAX_VALUE)
				idCounter = 0;
			else
				idCounter ++;

			// Over the limit, the entry at index maxSize, the last one, is dropped.
			if(items.size() > maxSize)
				items.remove(maxSize);

			// increase counter confirm next round update
			this.generation ++;

			// Only entries at and before offset are refreshed.
			for(int location = Math.min(offset, items.size() - 1);
			location >= 0; location --) {
				entry = (CandidateEntry)items.get(location);
				if(entry != null)
					entry.clearOrder();
			}

			retval = this.items.size();
		} else {
			DebugLog.e(
					"Invalid index: %d", offset);
		}
		return retval;
	}

	/**
	 * Fill items from offset with the characters of the
	 * candidate text
	 * 
	 * @param offset
	 * @param candidateId
	 * @return length of the candidate text, or -1 on failure
	 */
	public final int fillItemAt(int offset, int candidateId) {
		int retval = -1;

		if (offset >= 0 && offset < items.size()) {
			CandidateEntry item =
				(CandidateEntry)items.get(offset);

			Candidate candidate =
				item.findById(candidateId);

			if (candidate == null) {
				DebugLog.e(
						"Item with ID(%d) in list at %d not found",
						candidateId, offset);
			} else {
				String text = candidate.getText();

				// Filling stops at the pool end; remaining characters get empty entries appended.
				// Size 4, offset 2, "abc": entries 2 and 3 are filled and one empty entry goes in
				// at 4.
				int fillRange =
					Math.min(text.length(), items.size() - offset);
				retval = text.length();

				for(int count = fillRange; count --> 0; ) {
					item = (CandidateEntry)
						items.get(offset + count);
					item.selected = text.charAt(count);
				}
				for(; fillRange < retval; fillRange ++) {
					this.insertEmptyItem(offset + fillRange);
				}
			}
		} else {
			DebugLog.e(
					"Invalid index: %d", offset);
		}
		return retval;
	}

	/**
	 * Propagation candidate set to adjacent items
	 * of candidate character set
	 * 
	 * @param offset insert offset
	 * @param candidates each-character candidate list
	 * @return number of inserted items minus one, or -1
	 */
	public final int insertCandidates(int offset, String[][] candidates) {
		int retval = -1;

		if (offset >= 0 && offset <= items.size()) {
			if (candidates == null || candidates.length <= 0) {
				DebugLog.e(
						"Candidate items list is empty");
			} else {
				// insert from the last item so the pool keeps input order
				for (int index = Math.min(candidates.length, maxSize - items.size()) - 1;
						index >= 0;
						index --) {
					CandidateEntry item =
						new CandidateEntry(
								this.generation, CandidateEntry.CANDIDATE_TYPE_RECOG, index);

					String[] candidate =
						candidates[index];
					Candidate[] cand = null;

					if (candidate != null
							&& candidate.length > 0) {
						cand = new Candidate[candidate.length];

						for (int pos = cand.length; pos --> 0; ) {
							cand[pos] = new Candidate(
									pos, candidate[pos] != null ? candidate[pos] : "");
						}
					} else {
						cand = new Candidate[0];
					}
					item.setCandidates(cand);

					items.add(offset, item);
					candidateCount ++;
					generation ++;
					retval ++;
				}
			
				if (items.size() > maxSize) {
					DebugLog.e(
							"Remove overflow candidate items: %d",
							items.size() - maxSize);

					for (; items.size() > maxSize; )
						items.remove(maxSize - 1);
				}
			}
		} else {
			DebugLog.e(
					"Invalid index: %d, {0, %d}",
					offset, items.size());
		}
		return retval;
	}

	/* implement CandidateFilter */

	/**
	 * accept a candidate if its text is monospaced and it fits
	 * over entries of the same type
	 * 
	 * IMPLEMENT: CandidateFilter
	 * 
	 * @see CandidateFilter
	 */
	@Override
	public final boolean accept(int listId, Candidate candidate) {
		boolean valid = false;
		// CANDIDATE_TYPE_RECOG marks recognized entries and CANDIDATE_TYPE_UNREG keyboard entries; a
		// candidate may span only entries of the first one's type.
		int order = items.indexOf(CandidateEntry.createUnregistered(listId));

		if (order < 0) {
			DebugLog.e(
					"Invalid identify: %d", listId);
		} else if (!(valid = MonospaceChecker.isMonospaced(candidate.text))) {
			DebugLog.d(
					"Item(%d) disabled: \"%s\"",
					candidate.id, candidate.text);
		} else if (order + candidate.text.length()
				> items.size()) {
			DebugLog.d(
					"Item(%d) disabled: Longer than pool, %d/%d",
					candidate.id,
					candidate.text.length(),
					items.size());
			valid = false;
		} else {
			int type = ((CandidateEntry)items.get(order)).type;
			for (int t = candidate.text.length() - 1;
					valid && t > 0; t --) {
				valid = ((CandidateEntry)items.get(
						order + t)).type == type;
			}
		}
		return valid;
	}

	/* implement ListUpdateListener */

	// update identity of list entry
	@Override
	public final void onOrderChanged(int listId, Integer[] order) {
		int offset = items.indexOf(CandidateEntry.createUnregistered(listId));

		if(offset < 0) {
			DebugLog.e(
					"Invalid identify: %d", listId);
		} else {
			CandidateEntry item = (CandidateEntry)
				items.get(offset);

			item.setOrder(order);
		}
	}

	/**
	 * @return entry at offset, or null if offset is out of range
	 */
	public final CandidateEntry getItem(int offset) {
		CandidateEntry item = null;

		if (offset >= 0 && offset  < items.size()) {
			item = (CandidateEntry)items.get(offset);
		} else {
			DebugLog.e(
					"Invalid index: %d", offset);
		}
		return item;
	}

	/**
	 * Remove entry at offset and refresh preceding entries
	 * @return total size of pool
	 */
	public final int removeItem(int offset) {
		int retval = -1;

		if (offset >= 0 && offset < items.size()) {
			// candidateCount tracks recognized entries only.
			switch(((CandidateEntry)items.get(offset)).getType()) {
			case CandidateEntry.CANDIDATE_TYPE_RECOG:
				this.candidateCount --;
				break;

			default:
				break;
			}
			items.remove(offset);

			for (int loop = Math.min(offset, items.size() - 1);
					loop >= 0; loop --) {
				CandidateEntry entry =
					(CandidateEntry)items.get(loop);

				if(entry != null)
					entry.clearOrder();
			}
			retval = this.items.size();
		} else {
			DebugLog.e(
					"Invalid index: %d, {0, %d}", offset, items.size() - 1);
		}
		return retval;
	}

	/**
	 * generation is left unchanged.
	 */
	public final void clear() {
		this.items.clear();
		this.candidateCount = 0;
		this.idCounter = 0;
	}

	@Override
	public final void onRangeChanged(int start, int length) {
		// Any change with start different from length resets the order of every entry.
		if (start != length) {
			for (Iterator i = items.iterator(); i.hasNext(); )
				((CandidateEntry)i.next()).setOrder(null);
		}
	}
}
