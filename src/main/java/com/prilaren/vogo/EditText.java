package com.prilaren.vogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each callback override tells the registered listeners first and then runs the base
 * implementation, so listeners run before the platform handles the change.
 */
public class EditText extends android.widget.EditText {

	private boolean textEditor = false;	// editor flag
	private ArrayList listeners = new ArrayList();
	private float touchOffset = 0;

	private boolean offsetEnabled = false;
	/**
	 * Last touch or trackball position as x, y; both start at 0xffff until the first event
	 * arrives.
	 */
	private float[] touchPosition = { 0xffff, 0xffff };

	/**
	 * Static, so it is shared by all instances and holds whichever color was set last.
	 */
	private static int highlightColor = 0;

	/**
	 * @see android.widget.EditText#EditText(Context)
	 */
	public EditText(Context context) {
		super(context);
	}

	/**
	 * @see android.widget.EditText#EditText(Context, AttributeSet)
	 */
	public EditText(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * @see android.widget.EditText#EditText(Context, AttributeSet, int)
	 */
	public EditText(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	/**
	 * 
	 * @return last highlight(select) color set on any instance
	 */
	public static int getLastHighlightColor() {
		return highlightColor;
	}

	/**
	 * See {@link InputCallback}
	 * 
	 * @param lis listener with {@link InputCallback} interface
	 */
	protected final void addListener(InputCallback lis) {
		// Null and already registered listeners are ignored, so each listener is notified once per
		// event.
		if (lis != null && !listeners.contains(lis))
			listeners.add(lis);
	}

	/**
	 * notifies listeners, then passes to the default implementation
	 */
	@Override
	public void onSizeChanged(int w, int h, int ow, int oh) {
		if (listeners != null && !listeners.isEmpty()) {
			for (Iterator i = listeners.iterator(); i.hasNext(); )
				((InputCallback)i.next()).onFinished();
		}
		super.onSizeChanged(w, h, ow, oh);
	}

	/**
	 * notifies listeners, then passes to the default implementation
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int count) {
		if (listeners != null && !listeners.isEmpty()) {
			for (Iterator i = listeners.iterator(); i.hasNext(); )
				((InputCallback)i.next()).onTextChanged(
						text, start, before, count);
		}
		super.onTextChanged(text, start, before, count);
	}

	/**
	 * notifies listeners, then passes to the default implementation
	 */
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		if (listeners != null && !listeners.isEmpty()) {
			for (Iterator i = listeners.iterator(); i.hasNext(); )
				((InputCallback)i.next()).onCursorMoved(
						selStart, selEnd);
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	/**
	 * set whether this view acts as a text editor (soft keyboard)
	 */
	public final void setTextEditor(boolean editor) {
		this.textEditor = editor;
	}

	/**
	 * set offset flag; when enabled, touch down/up events are
	 * shifted left by half of the text size.
	 * @param enable true to enable offset event, false to disable
	 */
	public final void setOffsetEnabled(boolean enable) {
		this.offsetEnabled = enable;
	}

	/**
	 * @return true if this view acts as a text editor
	 */
	public final boolean isTextEditor() {
		return textEditor;
	}

	/**
	 * return current cursor position.
	 */
	public final int getCaretPosition() {
		return super.getSelectionStart();
	}

	/**
	 * see buildin java documentation
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		// The input method framework asks this to decide whether to attach a soft keyboard; false
		// keeps it away.
		return this.textEditor;
	}

	/**
	 * <p>Disable context menu item for none-text function</p>
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);

		MenuItem item = null;
		// Items are only disabled, never removed; switching input method stays enabled only in
		// editor mode.
		for (int i = menu.size() - 1; i >= 0; i--) {
			item = menu.getItem(i);
			switch (item.getItemId()) {
			case android.R.id.cut:
			case android.R.id.copy:
			case android.R.id.paste:
			case android.R.id.selectAll:
			case android.R.id.copyUrl:
			case android.R.id.startSelectingText:
			case android.R.id.stopSelectingText:
				item.setEnabled(false);
				break;

			case android.R.id.switchInputMethod:
				item.setEnabled(this.textEditor);
				break;
			}
		}
	}

	/**
	 * record last touch location; if offset is enabled, down/up
	 * events are shifted left by half of the text size */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchPosition[0] = ev.getX();
		touchPosition[1] = ev.getY();

		if (this.offsetEnabled && (ev.getAction() == MotionEvent.ACTION_DOWN
				|| ev.getAction() == MotionEvent.ACTION_UP)) {
			// Computed once, from the text size at the first shifted event, and kept afterwards.
			// With text size 40 the shift is 20, so a touch at x=15 lands at x=0.
			if (touchOffset <= 0)
				touchOffset = this.getTextSize() / 2;
			touchPosition[0] = Math.max(0, touchPosition[0] - touchOffset);
			// Only down and up are moved; move events keep the raw x.
			ev.setLocation(touchPosition[0], touchPosition[1]);
		}
		boolean handled = super.onTouchEvent(ev);
		// The platform moves the caret on a tap only in a text editor; with the keyboard off the
		// end of the tap places it at the tapped character here.
		if (!this.textEditor && ev.getAction() == MotionEvent.ACTION_UP)
			setSelection(getOffsetForPosition(touchPosition[0], touchPosition[1]));
		return handled;
	}

	/**
	 * record last trackball location
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		touchPosition[0] = ev.getX();
		touchPosition[1] = ev.getY();
		return super.onTrackballEvent(ev);
	}

	/**
	 * set highlight color for {@link #getLastHighlightColor()}
	 */
	@Override
	public void setHighlightColor(int color) {
		super.setHighlightColor(color);
		EditText.highlightColor = color;
	}
}
