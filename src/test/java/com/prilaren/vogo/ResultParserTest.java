/*
 * Parses XML replies held in strings with ResultParser and checks the flags, nbest texts and
 * candidate sets of the RecognitionResult. Each cand inside a cand_set becomes one row, split on
 * "||", and a cand outside any cand_set adds no set. A stat of "Failed" gives RECOG_FAILURE even
 * when an nbest is present, and the attribute name matches in upper case too. A reused parser must
 * start each parse empty, and XML that does not parse surfaces as a RuntimeException.
 */
package com.prilaren.vogo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ResultParserTest {

	private static RecognitionResult parse(String xml) {
		return new ResultParser().parse(new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	public void readsTheBestTextAndOneCandidateSetPerCharacter() {
		RecognitionResult result = parse("<result stat=\"ok\"><nbest>ab</nbest><cand_set><cand>a||x</cand><cand>b</cand>"
				+ "</cand_set><cand>late</cand></result>");
		assertEquals(RecognitionResult.RECOG_SUCCESS, result.flags);
		assertArrayEquals(new String[] { "ab" }, result.nbestTexts);
		// Two cand elements inside cand_set give two sets, and the trailing cand "late" adds none.
		assertEquals(2, result.candidateSetCount);
		assertArrayEquals(new String[] { "a", "x" }, result.candidateSets[0]);
		assertArrayEquals(new String[] { "b" }, result.candidateSets[1]);
	}

	@Test
	public void aFailedStatOverridesEverything() {
		RecognitionResult result = parse("<result domain=\"x\" STAT=\"Failed\"><nbest>ab</nbest></result>");
		assertEquals(RecognitionResult.RECOG_FAILURE, result.flags);
	}

	@Test
	public void anEmptyResultHasNoTextsEvenFromAParserThatReadOneBefore() {
		RecognitionResult result = parse("<result stat=\"ok\"/>");
		assertNull(result.nbestTexts);
		assertNull(result.candidateSets);

		// The same parser first reads a reply with text and then an empty one; nothing from the
		// first may show up in the second.
		ResultParser parser = new ResultParser();
		parser.parse(new ByteArrayInputStream("<result><nbest>ab</nbest><cand>a</cand></result>".getBytes()));
		result = parser.parse(new ByteArrayInputStream("<result stat=\"ok\"/>".getBytes()));
		assertNull(result.nbestTexts);
		assertEquals(0, result.candidateSetCount);
	}

	@Test
	public void anUnreadableReplyIsAnError() {
		try {
			parse("<result><nbest>ab</result>");
			fail("not XML");
		} catch (RuntimeException expected) {
		}
	}
}
