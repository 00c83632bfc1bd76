package com.prilaren.log;

import android.text.TextPaint;

/**
 * Perform checking for monospaced fonts.
 * 
 * NOTE: Every character is compared against the width of the reference
 *       character '中'.
 *
 */
public final class MonospaceChecker
{
	/**
	 * Reference character used to measure the reference width.
	 */
	private static final String referenceChar = new String(new char[] { '中' });
	/**
	 * One-element array, TextPaint.getTextWidths() requires float[] as output buffer.
	 */
	private static float[] referenceWidths = null;
	/** Tolerance as one tenth of reference width */
	private static float tolerance = 0f;
	
	/**
	 * Check whether all characters of a string have the reference width. It also
	 * returns true, if input string is empty or null. Synchronized, so that no caller reads the
	 * reference before it is measured.
	 */
	public static synchronized boolean isMonospaced(String text)
	{
        // Null or empty text yields true.
        boolean monospaced = true;

        if (null != text)
        {
            TextPaint paint = new TextPaint();
            float[] widths = new float[text.length()];
            
            // Init the reference width with Chinese character.
            if (null == referenceWidths)
            {
                // The reference width is measured only on the first call and cached for every
                // later call.
                referenceWidths = new float[1];
                paint.getTextWidths(referenceChar, referenceWidths);
                // For example, a reference width of 20.0 gives a tolerance of 2.0, so widths
                // strictly between 18.0 and 22.0 pass.
                tolerance = referenceWidths[0] / 10.0f;
            }
            
            paint.getTextWidths(text, widths);
            
            // Check text characters one-by-one, check should stop, when 
            // differnces of two characters are grether the tolerance.
            for (int cc=widths.length-1; (monospaced)&&(cc>=0); cc--)
            {
                // Strict comparison, so a difference exactly equal to the tolerance fails. The
                // scan runs from the last character and stops at the first mismatch.
                if (Math.abs(widths[cc]-referenceWidths[0]) < tolerance)
                {
                    monospaced = true;
                }
                else
                {
                    monospaced = false;
                }
            }
        }

        return (monospaced);
    }

}
