/*
 * A SAX handler that turns a recognition result XML stream into a RecognitionResult. parse drives
 * the callbacks. startDocument resets state, and the element callbacks track the open tags and
 * collect text. Each nbest becomes one n-best string, and each cand before the first closed
 * cand_set becomes a candidate set split on "|". endDocument copies what was collected into the
 * result's arrays, and the error callbacks add bits to its flags.
 */
package com.prilaren.vogo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Recognition result parser
 */
final class ResultParser extends DefaultHandler {

	/**
	 * Built on the first parse and shared by all instances.
	 */
	private static SAXParserFactory parserFactory = null;

	/**
	 * A single result object is reused by every parse on this instance; startDocument resets it.
	 */
	private RecognitionResult result;
	/**
	 * Holds the names of open elements; a closing tag is handled only when it matches the top.
	 */
	private Stack tagStack;
	private ArrayList nbests;
	private ArrayList candidateSets;
	/**
	 * Cleared at every start and end tag, so it holds only the text since the last tag boundary.
	 */
	private StringBuffer text;

	/**
	 * Once a cand_set closes, later cand elements are ignored.
	 */
	private boolean inCandidateSet;

	ResultParser() {
		result = new RecognitionResult();

		tagStack = new Stack();
		nbests = new ArrayList(1);
		candidateSets = new ArrayList(32);
		text = new StringBuffer();

		inCandidateSet = false;
	}

	/**
	 * Parse result string
	 * @param input XML input stream
	 * @return recognition result
	 */
	public final RecognitionResult parse(InputStream input) {
		SAXParser saxParser = null;
		RecognitionResult result = null;

		if (parserFactory == null) {
			parserFactory = SAXParserFactory.newInstance();
			// localName is only filled in by a namespace-aware parser
			parserFactory.setNamespaceAware(true);
		}

		do {
			try {
				// Configuration and SAX problems are rethrown unchecked, so callers see an
				// exception rather than a null result.
				saxParser = parserFactory.newSAXParser();
			} catch (ParserConfigurationException e) {
				throw new RuntimeException("Create parser failed:" + e);
			} catch (SAXException e) {
				throw new RuntimeException("Create parser failed" + e);
			}

			if (saxParser != null) {
				try {
					// The handler is this object, so the fields collected by the callbacks become
					// the returned result.
					saxParser.parse(input, this);
					result = this.result;
				} catch (SAXException e) {
					throw new RuntimeException("Parse XML fail" + e);
				} catch (IOException e) {
					throw new RuntimeException("Parse XML fail" + e);
				}

				break;
			}
		} while (false);

		return result;
	}

	/**
	 * Never load external entities
	 */
	@Override
	public final InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity resolves to an empty stream, so nothing outside the document is
		// read.
		return new InputSource(new StringReader(""));
	}

	@Override
	public final void characters(char[] ch, int start, int length) {

		// Text may arrive in several chunks, so it is appended, not replaced.
		text.append(ch, start, length);
	}

	@Override
	public final void endDocument() {

		// Arrays are replaced only when data was collected. Otherwise they stay null with count 0,
		// as startDocument left them.
		if (!nbests.isEmpty()) {
			result.nbestCount = nbests.size();
			result.nbestTexts = new String[result.nbestCount];
			result.nbestTexts = (String[]) nbests.toArray(result.nbestTexts);
		}

		if (!candidateSets.isEmpty()) {
			result.candidateSetCount = candidateSets.size();
			result.candidateSets = new String[result.candidateSetCount][];
			result.candidateSets = (String[][]) candidateSets.toArray(result.candidateSets);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {

		// A closing tag that does not match the innermost open tag is ignored: the stack is not
		// popped, but the text is still cleared.
		boolean invalid = tagStack.isEmpty() ? true : !((String) tagStack.lastElement()).equalsIgnoreCase(localName);

		do {
			if (invalid)
				break;

			if (localName.equalsIgnoreCase("nbest")) {
				nbests.add(text.toString());
				break;
			}

			ArrayList candidates;
			if (localName.equalsIgnoreCase("cand")) {
				if (inCandidateSet)
					break;
				candidates = new ArrayList(32);

				// StringTokenizer skips empty tokens. Example: "a|b||c" yields the set {a, b, c},
				// and empty text yields an empty set.
				StringTokenizer tokens = new StringTokenizer(text.toString(), "|");
				while (tokens.hasMoreTokens())
					candidates.add(tokens.nextToken());

				candidateSets.add(candidates.toArray(new String[candidates.size()]));

			} else if (localName.equalsIgnoreCase("cand_set")) {

				inCandidateSet = true;
			}
		} while(false);

		text.setLength(0);

		if (!invalid) {
			tagStack.pop();
		}
	}

	@Override
	public final void error(SAXParseException exception) {

		// The error bit is added to the status. Example: success 1 becomes 5, and failure 0
		// becomes 4.
		result.flags |= RecognitionResult.RECOG_ERROR;
	}

	@Override
	public final void fatalError(SAXParseException exception) {

		result.flags |= RecognitionResult.RECOG_ERROR;
	}

	@Override
	public final void startDocument() {

		nbests.clear();
		candidateSets.clear();
		tagStack.clear();

		inCandidateSet = false;
		// a document without nbest or cand keeps nothing of the one before
		result.nbestTexts = null;
		result.nbestCount = 0;
		result.candidateSets = null;
		result.candidateSetCount = 0;

		// Flags start at success; a "failed" stat replaces them with 0, and later warnings and
		// errors OR in their bits.
		result.flags = RecognitionResult.RECOG_SUCCESS;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attrs) {

		do {
			if (localName.equalsIgnoreCase("result")) {
				if (attrs == null)
					break;

				// Attributes are scanned from last to first, and the scan stops at the first
				// stat="failed", compared without case.
				int count = attrs.getLength() - 1;
				do {
					if (count < 0)
						break;
					if (attrs.getLocalName(count).equalsIgnoreCase("stat") &&
							attrs.getValue(count).equalsIgnoreCase("failed")) {
						result.flags = RecognitionResult.RECOG_FAILURE;
						break;
					}

					--count;
				} while (true);
			}
		} while (false);

		text.setLength(0);
		// The local name is pushed so that endElement can match it; this needs the namespace-aware
		// factory.
		tagStack.push(localName);
	}

	@Override
	public final void warning(SAXParseException exception) {

		// Warning flag
		result.flags |= 2;
	}
}
