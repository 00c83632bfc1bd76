/*
 * Exercises CandidatePool, CandidateList and CandidateEntry directly, with no view.
 * insertCandidates adds one recognised entry per string array, insertEmptyItem adds an
 * unregistered entry, and getItem, removeItem and fillItemAt address entries by position. accept
 * takes an entry id and checks whether a candidate fits the entries from there on. Out-of-range
 * positions and unknown ids give null, -1 or false rather than throwing.
 */
package com.prilaren.vogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The candidate pool and its entries: what the text's characters can be replaced with.
 */
@RunWith(RobolectricTestRunner.class)
public class CandidateRulesTest {

	private static final String ONE = "\u4e00", TWO = "\u4e8c", THREE = "\u4e09";

	@Test
	public void insertedCandidatesKeepTheTextsOrderAndKeyboardEntriesGoBetween() {
		CandidatePool pool = new CandidatePool();
		pool.insertCandidates(0, new String[][] { { ONE, TWO }, { THREE } });
		// insertEmptyItem(1) must return 3, the entry count after the insert, with the
		// unregistered entry now between the two recognised ones.
		assertEquals(1, pool.insertEmptyItem(1) - 2);
		assertEquals(CandidateEntry.CANDIDATE_TYPE_RECOG, pool.getItem(0).getType());
		assertEquals(2, pool.getItem(0).size());
		assertEquals(CandidateEntry.CANDIDATE_TYPE_UNREG, pool.getItem(1).getType());
		assertEquals(1, pool.getItem(2).size());
		// Removing position 1 leaves 2 entries, and the one-candidate recognised entry moves back
		// to position 1.
		assertEquals(2, pool.removeItem(1));
		assertEquals(1, pool.getItem(1).size());
		// Out-of-range positions give null from getItem and -1 from insertEmptyItem.
		assertNull(pool.getItem(5));
		assertEquals(-1, pool.insertEmptyItem(9));
	}

	@Test
	public void aPickedCandidateFillsItsCharactersAndGrowsThePoolWhenLonger() {
		CandidatePool pool = new CandidatePool();
		pool.insertCandidates(0, new String[][] { { ONE, TWO + THREE + ONE } });
		int id = pool.getItem(0).getCandidates()[0].getId();
		// getCandidates lists longer texts first, so candidate 0 is TWO+THREE+ONE. Filling it from
		// position 0 needs three entries, so the one-entry pool grows to three, its last entry
		// unregistered, and entry 0 selects TWO.
		assertEquals(3, pool.fillItemAt(0, id));
		assertEquals(CandidateEntry.CANDIDATE_TYPE_UNREG, pool.getItem(2).getType());
		assertNull(pool.getItem(3));
		assertEquals(TWO.charAt(0), pool.getItem(0).selected);
		// An id that matches no candidate of the entry gives -1.
		assertEquals(-1, pool.fillItemAt(0, 99));
	}

	@Test
	public void aCandidateMaySpanOnlyEntriesOfTheSameType() {
		CandidatePool pool = new CandidatePool();
		pool.insertCandidates(0, new String[][] { { ONE }, { TWO } });
		pool.insertEmptyItem(2);
		int first = pool.getItem(0).getId(), second = pool.getItem(1).getId();
		// From entry 0, ONE+TWO covers two recognised entries and is accepted. From entry 1, its
		// second character would fall on the unregistered entry 2, so it is refused. Four
		// characters overrun three entries, "ab" is refused, and -5 is not an entry id.
		assertTrue(pool.accept(first, new Candidate(0, ONE + TWO)));
		assertFalse(pool.accept(second, new Candidate(0, ONE + TWO)));
		assertFalse(pool.accept(first, new Candidate(0, ONE + TWO + THREE + ONE)));
		assertFalse(pool.accept(first, new Candidate(0, "ab")));
		assertFalse(pool.accept(-5, new Candidate(0, ONE)));
	}

	@Test
	public void listsCompareTheirCandidatesByTextAndEntriesByTheirIdOnly() {
		CandidateList list = new CandidateList(3);
		// An empty list counts as containing null, but once it holds candidates it no longer does.
		assertTrue(list.containsAllCandidates(null));
		Candidate a = new Candidate(1, "a"), again = new Candidate(1, "b"), longer = new Candidate(2, "cc");
		list.setCandidates(new Candidate[] { a, again, longer });
		assertFalse(list.containsAllCandidates(null));
		// Only the text is compared, so id 7 with text "a" still counts as contained.
		assertTrue(list.containsAllCandidates(new Candidate[] { new Candidate(7, "a") }));
		// Both a and again have id 1, and findById returns again, the later of the two.
		assertSame(again, list.findById(1));
		Candidate[] sorted = list.getCandidates();
		assertSame(longer, sorted[0]);
		// Entries are equal by id alone: id 4 matches despite a different type and count, while id
		// 5 does not.
		assertEquals(CandidateEntry.createUnregistered(4), new CandidateEntry(4, CandidateEntry.CANDIDATE_TYPE_RECOG, 9));
		assertFalse(CandidateEntry.createUnregistered(4).equals(new CandidateEntry(5, 0, 0)));
	}
}
