/*
 * A custom view that lays out input candidates in vertical columns, lets the user drag them
 * sideways and reports presses and picks to a CandidateListener. setCandidates or
 * refreshCandidates first builds visibleIndices, the positions in items that pass the
 * CandidateFilter. recalcLayout then derives the column count, rows per column and content size
 * from the view's size, and layoutItemRects gives each visible index a rectangle in unpadded
 * content coordinates. onDraw renders only the rectangles that meet visibleRect, the scrolled
 * window, and onTouchEvent both moves that window and hit-tests it. Both setters reallocate
 * itemRects to visibleIndices.length before layoutItemRects fills it.
 */
package com.prilaren.vogo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.log.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class CandidateListView extends View {
	
	/**
	 * Shared by every instance; onDraw centers them inside the fade strips once the list is
	 * scrolled.
	 */
	private static Drawable leftEdgeDrawable = null, rightEdgeDrawable = null;
	private static final char[] emptyChars = {'無', '內', '容'};
	/**
	 * Placeholder drawn when no index is visible; its length also sets the empty-state content
	 * width in recalcLayout.
	 */
	private static String emptyText = new String(emptyChars);
	
	private ColorStateList textColorList = null;
	/**
	 * selectionColor starts as contrastColor of black, which is 0xFF7F7F7F because each channel of
	 * 0 maps to 127 + 0/2. backgroundColor is painted only by onDraw, since the setBackgroundColor
	 * override just stores it.
	 */
	private int
		textColor = Color.LTGRAY,
		backgroundColor = Color.BLACK,
		selectionColor = contrastColor(backgroundColor),
		scrollTrackColor = Color.BLACK,
		scrollThumbColor = Color.GRAY,
		borderColor = Color.TRANSPARENT;
	/**
	 * Field initializers run in textual order, so textPaint must stay above the size fields that
	 * read its text size.
	 */
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Sizes scale with the text size: a line is 1.5 times it, and a baseline sits 1.25 times it
	 * below a line's top. totalWidth is the right edge of the last item rectangle, set by
	 * layoutItemRects.
	 */
	private int
		itemsPerColumn = 5,
		columnCount = 2,
		pageSize = itemsPerColumn * columnCount,
		lineHeight = ((int) (textPaint.getTextSize() * 3.0f / 2.0f)),
		baselineOffset = ((int) (textPaint.getTextSize() * 5.0f / 4.0f)),
		contentHeight = 2 + itemsPerColumn * lineHeight,
		contentWidth = ((int) (10 * textPaint.getTextSize())),
		dragThreshold = ((int) (textPaint.getTextSize() / 3.0f)),
		totalWidth = 0;
	/**
	 * Last width seen by recalcLayout or layoutItemRects; relayout zeroes it before recomputing.
	 */
	int viewWidth = 0;
	private int
		columnSpacing = ((int) textPaint.getTextSize() / 2),
		fadeWidth = ((int) textPaint.getTextSize());
	/**
	 * scrollOrigin is never reassigned in this class, so touch boxes start at the view's top-left
	 * corner.
	 */
	private Point
		scrollOrigin = new Point(0, 0),
		center = null;
	/**
	 * onDraw posts a message here, 10 ms delayed, when it cannot draw because no size or window is
	 * known yet.
	 */
	private CandidateHandler redrawHandler = new CandidateHandler(this);
	/**
	 * items holds every candidate, and visibleIndices holds the positions in items that passed the
	 * filter, in ascending order. itemRects runs parallel to visibleIndices, one rectangle per
	 * visible item.
	 */
	private Candidate[] items = new Candidate[0];
	private Integer[] visibleIndices = new Integer[0];
	private Rect[] itemRects = new Rect[0];
	/**
	 * Id of the current CandidateList, handed to the filter with each judged item; -1 when no list
	 * is set.
	 */
	private int currentIndex = -1;
	/**
	 * The scrolled window over the content: drags move its left and right edges, and each
	 * layoutItemRects call resets it to start at 0.
	 */
	private Rect visibleRect = new Rect(0, 0, 0, 0);
	/**
	 * Position in visibleIndices and itemRects of the item under the finger, or -1.
	 */
	private int pressedIndex = -1;
	private boolean scrollable = false;
	private CandidateListener selectListener = null;
	private CandidateFilter judgeRule = null;
	private ListUpdateListener changeListener = null;
	// 0: judge every item, 1: judge once per text length
	private int judgeMode = 1;
	/**
	 * X of the last touch down or of the last scroll step; drag distances are measured from here.
	 */
	private float touchDownX = -1;
	private boolean pressed = false, dragged = false;
	/**
	 * Set when a layout ran with zero width or height; onDraw clears it and schedules a retry
	 * instead of drawing.
	 */
	private boolean invalidSize = false;

	/**
	 * The three constructors do the same work. Padding is set through the override, which runs
	 * recalcLayout; with no size yet, that call only sets invalidSize.
	 */
	public CandidateListView(Context context) {
		super(context);
		super.setHorizontalFadingEdgeEnabled(false);
		super.setVerticalFadingEdgeEnabled(false);
		setBackgroundColor(backgroundColor);
		setTextColor(textColor);
		setPadding(2, 5, 2, 5);
	}
	
	public CandidateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setHorizontalFadingEdgeEnabled(false);
		super.setVerticalFadingEdgeEnabled(false);
		setBackgroundColor(backgroundColor);
		setTextColor(textColor);
		setPadding(2, 5, 2, 5);
	}
	
	public CandidateListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setHorizontalFadingEdgeEnabled(false);
		super.setVerticalFadingEdgeEnabled(false);
		setBackgroundColor(backgroundColor);
		setTextColor(textColor);
		setPadding(2, 5, 2, 5);
	}
	
	public static void setEdgeDrawables(Drawable leftEdge, Drawable rightEdge) {
		leftEdgeDrawable = leftEdge;
		rightEdgeDrawable = rightEdge;
	}

	/**
	 * Resets the cached view width and recalculates the layout.
	 * 
	 * @param view the view to lay out again
	 * @param redraw whether to request a redraw afterwards
	 * */
	static void relayout(CandidateListView view, boolean redraw) {
		// Pinning the minimum height to the current height keeps the next measure from making the
		// view shorter. itemRects is not reallocated, so the count of visible indices must be
		// unchanged.
		view.viewWidth = 0;
		view.setMinimumHeight(view.getHeight());
		view.recalcLayout();
		view.layoutItemRects();
		if (redraw) {
			view.postInvalidate();
		}
	}

	/**
	 * The specified point hits or not in the item.
	 * 
	 * @param index The target item index.
	 * @param x The horizontal position of the touch point.
	 * @param y The vertical position of the touch point.
	 * 
	 * @return TRUE if the point hits the validated index item, else FALSE.
	 * */
	private boolean hitTestItem(int index, int x, int y) {
		// x and y must already be content coordinates, as onTouchEvent makes them; an index
		// outside itemRects or a missing rectangle is logged and counts as a miss.
		boolean value = false;
		if (index < 0 || index >= itemRects.length) {
			DebugLog.e("Invalid index: %d", index);
		} else if (itemRects[index] == null) { 
			DebugLog.e("Rectangle is null");
		} else {
			value = itemRects[index].contains(x, y);
		}
		return value;
	}
	
	private boolean isTouchInside(MotionEvent event, boolean ignoreX) {
		boolean result = false;
		
		if (event != null) {
			float x = event.getX();
			float y = event.getY();
			// The box spans contentWidth by contentHeight from scrollOrigin, in view coordinates
			// that include padding; ignoreX checks only the vertical band, which ACTION_MOVE needs
			// while dragging sideways.
			result =
				(ignoreX || x >= scrollOrigin.x && x <= (scrollOrigin.x + contentWidth)) &&
				(y >= scrollOrigin.y && y <= (scrollOrigin.y + contentHeight));
		}
		
		return result;
	}
    
	/**@return contrast color */
	private static int contrastColor(int color) {
		// Each channel c becomes c/2 when above 127 and 127 + c/2 otherwise, so results stay
		// within 0–190 and never spill into the next byte; alpha is kept. Example: 200 gives 100,
		// and 50 gives 152.
		return
			Color.alpha(color) << 24 |
			// |	/* dark red -> high red; bright red -> low red	*/
			(
				(Color.red(color) > 127 ? 0 : 127) +
				Color.red(color)/2
			) << 16 |
			// |	/* dark green -> high green; bright green -> low green	*/
			(
				(Color.green(color) > 127 ? 0 : 127) +
				Color.green(color)/2
			) << 8 |
			// |	/* dark blue -> high blue; bright blue -> low blue	*/
			(
				(Color.blue(color) > 127 ? 0 : 127) +
				Color.blue(color)/2
			);
	}
    
    /**
     * Calculates view measurements based on the current contents.
     * */
	final void recalcLayout() {
		// Without a size nothing can be measured, so the call only marks invalidSize for onDraw to
		// retry.
		if (getWidth() == 0 || getHeight() == 0) {
			DebugLog.e("With invalid size");
			invalidSize = true;
		} else {
			viewWidth = getWidth();
			if (visibleIndices == null || visibleIndices.length <= 0) {
				// With nothing visible, the content is one line high and as wide as the
				// placeholder at 1.5 text sizes per character: text size 20 with padding 2 and 2
				// gives 4 + 3 × 30 = 94.
				contentHeight =
					getPaddingTop() + getPaddingBottom() + lineHeight +
					2/* Padding by scroll bar, fixed at 2 pixels. */;
				
				if (textPaint == null)
					textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				contentWidth =
					getPaddingLeft() + getPaddingRight() +
					emptyText.length() * ((int) (textPaint.getTextSize() * 1.5f));
			} else {
				// Count the columns that fit into the view width
				columnCount = 0;
				// Only the first item of each column is sampled, its length clamped to 2–10
				// characters. Example: view width 200, padding 4, text size 20, spacing 10, five
				// items per column and first texts of lengths 1, 3 and 4 give widths of 54, 124
				// and 214, so columnCount ends at 2. contentHeight stays 0 here and is filled in
				// below.
				contentHeight = 0;
				contentWidth = getPaddingLeft() + getPaddingRight();
				for (int i=0, column=0; i < visibleIndices.length; i+=itemsPerColumn, ++column) {
						contentWidth =
							(int) (
								contentWidth
								+ (Math.min(10, Math.max(2, items[visibleIndices[i]].getText().length())) * textPaint.getTextSize()
								+ (column == (columnCount-1) ? 0 : columnSpacing))
							);
					if (contentWidth < viewWidth)
						++ columnCount;
				}
			}
			// Make sure the width is in the fit size
			if (viewWidth > 0 && contentWidth > viewWidth) {
				DebugLog.log("Width is out of bound (%d): %d", viewWidth, contentWidth);
				contentWidth = viewWidth;
			}
			
			// Make sure the item-rows is correct
			int rowsPerColumn = lineHeight > 0 ? (getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) / lineHeight : 0;
			if (rowsPerColumn < 2/*at least 2 rows*/) { 
				DebugLog.e("Invalid item row: %d", rowsPerColumn);
			} else {
				itemsPerColumn = rowsPerColumn;
				pageSize = columnCount * rowsPerColumn;
				scrollable = visibleIndices != null && visibleIndices.length > pageSize;
			}
			
			// Adjust height
			if (contentHeight <= 0) {
				// Reached from the non-empty branch, which left contentHeight at 0: one line per
				// row up to itemsPerColumn, plus the 2-pixel scroll bar and padding.
				contentHeight =
					Math.min(visibleIndices.length, itemsPerColumn) * lineHeight +
					2/* Padding by scroll bar, fixed at 2 pixels. */ +
					getPaddingTop() + getPaddingBottom();
			}
			
			if (isShown()) {
				invalidate();
			}
		}
	}
    
    /**
     * Calculates each item's boundary rectangles by current view width and height.
     * */
	final void layoutItemRects() {
		// Full items
		int visibleCount = itemsPerColumn * columnCount;
		
		// itemRects must already have one slot per visible index; rectangles start at 0,0, and
		// onDraw adds the padding.
		if (getWidth() == 0 || getHeight() == 0) {
			DebugLog.e("With invalid size");
			invalidSize = true;
		} else {
			viewWidth = getWidth();
			
			// Count one more column when the first text is short
			if (visibleIndices != null && visibleIndices.length > 0
					&& items[visibleIndices[0]].getText().length() <= 2) {
				// A first candidate of at most two characters lets one more column count toward
				// the window width below.
				visibleCount += itemsPerColumn;
			}
			
			// Items fill each column top to bottom, itemsPerColumn at a time. A column's width
			// comes from its first item as textSize × max(2, length), with no upper cap. Example:
			// three per column, text size 20, line height 30, spacing 10 and texts ab, abc, x,
			// abcd give a first column 40 wide with tops at 0, 30 and 60; the fourth item gets
			// (50, 0, 130, 30), so totalWidth is 130.
			float curlineTop = 0, curlineLeft = 0;
			float maxColumnWidth = 0;
			int visibleWidth = 0;
			for (int i=0, j=0; i<visibleIndices.length; ++i) {
				String text = items[visibleIndices[i]].getText();
				
				boolean columnEnd = j >= (itemsPerColumn-1);
				if (maxColumnWidth <= 0) {
					maxColumnWidth = textPaint.getTextSize() * Math.max(2, text.length());
					// visibleWidth sums each column started within the first visibleCount items,
					// with spacing before every column but the first.
					if (i < visibleCount)
						visibleWidth += (i > 0 ? columnSpacing : 0) + maxColumnWidth;
				}
				
				Rect r = new Rect(
					(int) curlineLeft,
					(int) curlineTop,
					(int) (curlineLeft + maxColumnWidth),
					(int) (curlineTop + lineHeight)
				);
				itemRects[i] = r;
				
				if (columnEnd) {
					curlineLeft += maxColumnWidth + columnSpacing;
					j = 0;
					maxColumnWidth = 0;
					curlineTop = 0;
				} else {
					curlineTop += lineHeight;
					++j;
				}
			}
			// Final
			totalWidth = itemRects.length > 0 ? itemRects[itemRects.length-1].right : 0;
			// A scrollable list shows the whole inner width instead of the summed columns.
			if (visibleIndices != null && visibleIndices.length > pageSize) {
				scrollable = true;
				visibleWidth = (getWidth() - getPaddingLeft() - getPaddingRight());
			} else {
				scrollable = false;
				
			}
			// with no item, the window holds the placeholder text
			if (visibleIndices == null || visibleIndices.length <= 0) {
				visibleWidth = contentWidth - getPaddingLeft() - getPaddingRight();
			}
			
			// Any relayout scrolls back to the start, since the window is rebuilt at left 0 with
			// the inner content height.
			visibleRect = new Rect(
				0/*scrollX*/, 0/*scrollY*/,
				// Substract padding
				visibleWidth,
				contentHeight - getPaddingTop() - getPaddingBottom()
			);
		}
	}
	
	/**
	 * Calculates Indices of current visible items.
	 * 
	 * @see #judgeMode
	 * 
	 * @return number of decided items
	 * */
	private int buildVisibleIndices() {
		// Items are walked from last to first and each accepted index is inserted at the front, so
		// the result is ascending. A missing filter or an unknown judgeMode shows every item.
		ArrayList<Integer> visible = new ArrayList<Integer>(items == null ? 0 : items.length);
		
		if (items == null || items.length <= 0)
			DebugLog.e("CandidateItem list is null");
		else if (judgeRule == null || (judgeMode != 0 && judgeMode != 1)) {
			DebugLog.e("%s is invalid", judgeRule == null ? "CandidateFilter" : "Judge rule");
			for (int i=items.length-1; i >= 0; --i)
				visible.add(0, new Integer(i));
		} else if (judgeMode == 0) {
			for (int i=items.length-1; i >= 0; --i)
				if (judgeRule.accept(currentIndex, items[i]))
					visible.add(0, new Integer(i));
		} else {
			// Judge once per text length; stop accepting after the first rejection
			int compText = Integer.MAX_VALUE;
			boolean accept = true;
			// Example: lengths 1, 1, 2, 2, 3 at indices 0–4. Indices 4 and 3 are judged and
			// accepted, and index 2 shares index 3's length so it is accepted without judging.
			// Index 1 is judged and rejected, and index 0 is then dropped unjudged, giving [2, 3,
			// 4].
			for (int i=items.length-1; i >= 0; --i)
			{
				if (accept && items[i].getText().length() != compText) {
					compText = items[i].getText().length();
					accept = judgeRule.accept(currentIndex, items[i]);
				}
				
				if (accept)
					visible.add(0, new Integer(i));
			}
		}
		
		visible.trimToSize();
		// The listener receives a copy of the indices, so changing it leaves this view's array
		// intact.
		visibleIndices = new Integer[visible.size()];
		visibleIndices = visible.toArray(visibleIndices);
		// Trigger event delegate
		if (changeListener != null)
			changeListener.onOrderChanged(currentIndex, visibleIndices.clone());
		
		return visibleIndices.length;
	}
	
	/**
	 * Update candidate items and calculates its' count by current judge rule.
	 * 
	 * @param candList new candidate list to be presented.
	 * 
	 * @return number of decided items
	 * 
	 * @see CandidateList
	 * */
	public final int setCandidates(CandidateList candList) {
		// The press is dropped first, since old positions may no longer point at the same items.
		boolean forceLayout = false;
		int result = 0;
		
		pressedIndex = -1;
		if (candList == null) {
			DebugLog.e("CandidateList is null");
			forceLayout = true;
			items = new Candidate[0];
			visibleIndices = null;
			currentIndex = -1;
		} else if (!(forceLayout = (items.length != candList.size() || !candList.containsAllCandidates(items)))) {
			DebugLog.log("Candidate list is identical");
		} else {
			items = candList.getCandidates();
			currentIndex = candList.getId();
		}
		if (forceLayout) {
			// An order carried by the list replaces filtering outright; its values are used as
			// positions in items, so they must be valid for the new array.
			if (candList != null && candList.order != null) {
				visibleIndices = candList.order.clone();
				result = visibleIndices.length;
			} else
				result = buildVisibleIndices();

			// This uses the old pageSize; recalcLayout and layoutItemRects may recompute
			// scrollable once the rows are known.
			scrollable = visibleIndices != null && visibleIndices.length > pageSize;
			recalcLayout();
			
			itemRects = new Rect[result];
			Arrays.fill(itemRects, null);
			layoutItemRects();
		} else
			result = visibleIndices.length;
		
		return result;
	}
	
	public final int setJudgeRule(CandidateFilter judgeRule) {
		// Each call switches to judging every item (mode 0), whatever mode was active, then
		// reports the old and new modes and refilters.
		final int newJudgeMode = 0;
		final int oldJudgeMode = judgeMode;
		
		this.judgeRule = judgeRule;
		this.judgeMode = newJudgeMode;
		if (changeListener != null)
			changeListener.onRangeChanged(oldJudgeMode, newJudgeMode);
		
		return refreshCandidates();
	}
	
	/**
	 * Sets the active scroll bar colors.
	 * */
	public final void setActiveColors() {
		scrollThumbColor = Color.YELLOW;
		scrollTrackColor = Color.LTGRAY;
		if (isShown() && scrollable) invalidate();
	}
	
	public final void setTextSize(float textSize) {
		Context context = getContext();
		Resources r = context == null ? Resources.getSystem() : context.getResources();
		
		// With COMPLEX_UNIT_PX the value passes through unchanged, so textSize is in pixels.
		// Example: 20 gives lines of 30, a baseline offset of 25, a drag threshold of 10 and a
		// fade strip of 20; columnSpacing casts before halving, so 25.6 gives 12. Item rectangles
		// are not rebuilt here.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, r.getDisplayMetrics());
		textPaint.setTextSize(textSize);
		lineHeight = (int) (textSize * 3.0f / 2.0f);
		baselineOffset = (int) (textSize * 5.0f / 4.0f);
		dragThreshold = ((int) (textPaint.getTextSize() / 2.0f));
		fadeWidth = ((int) textPaint.getTextSize());
		columnSpacing = ((int) textSize / 2);
		recalcLayout();
	}
	
	public final void setTextColor(int color) {
		textColorList = ColorStateList.valueOf(color);
		// A single-color list resolves to that color in every state; the view redraws only when
		// the color changed and the view is shown.
		int newColor = textColorList.getColorForState(getDrawableState(), 0);
		boolean changed = newColor != textColor;
		textColor = newColor;
		if (isShown() && changed)
			invalidate();
	}
	
	/**
	 * Sets delegate for touch handler.
	 * 
	 * @param listener callback instance
	 * */
	public final void setOnSelectListener(CandidateListener listener) {
		this.selectListener = listener;
	}
	
	/**
	 * Sets delegate for candidate list update handler.
	 * 
	 * @param listener callback instance
	 * */
	public final void setOnChangeListener(ListUpdateListener listener) {
		this.changeListener = listener;
	}
	
	/**
	 * Sets list visibility to visible or gone.
	 * */
	public final void setListVisible(boolean visible) {
		// Hiding goes through hideList, so the select listener hears onCleared.
		if (visible) setVisibility(View.VISIBLE);
		else hideList();
	}
	
    public final void setBorderGray() {
    	// Any borderColor other than transparent makes onDraw stroke the view's outer bounds.
    	borderColor = 0xFF888844;
    	if (isShown()) invalidate();
    }
	
	public final void setSelectionColor(int color) {
		// 0 is Color.TRANSPARENT, which would leave the highlight invisible, so it is refused and
		// logged.
		if (color == 0)
			DebugLog.e("Invalid selection background color");
		else
			selectionColor = color;
	}

	/**
	 * Update candidate items and calculates its' count by current judge rule.
	 * 
	 * @return number of decided items
	 * */
	public final int refreshCandidates() {
		int result = 0;
		
		pressedIndex = -1;
		// With no items, the indices and rectangles are left as they were and only the trailing
		// recalcLayout runs.
		if (items != null && items.length > 0) {
			result = buildVisibleIndices();
			// the columns, page and height follow the new count before the items are laid out
			recalcLayout();
			itemRects = new Rect[result];
			Arrays.fill(itemRects, null);
			layoutItemRects();
			scrollable = visibleIndices != null && visibleIndices.length > pageSize;
		}
		// This second pass sees the itemsPerColumn and pageSize chosen by the first.
		recalcLayout();
		
		return result;
	}
	
	/**
	 * Sets candidate list visibility to hide.
	 * */
	public final void hideList() {
		setVisibility(View.GONE);
		if (selectListener != null)
			selectListener.onCleared();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// paddingRight and paddingBottom are the inner right and bottom edges, not padding widths;
		// the bottom edge also leaves 2 pixels for the scroll bar.
		final int
			paddingLeft = getPaddingLeft(),
			paddingRight = getMeasuredWidth() -
				getPaddingRight(),
			paddingTop = getPaddingTop(),
			paddingBottom = getMeasuredHeight() -
				getPaddingBottom() -
				2/* Padding by scroll bar */;
		// fadeLeft is true once the window has moved off the start; fadeRight is true while
		// content lies past the window's right edge.
		boolean fadeLeft = visibleRect.left > 0,
			fadeRight = visibleRect.right < totalWidth - 1;
		final int initialCount = canvas.getSaveCount();
		
		// Without a usable size or window nothing is drawn; the flag is cleared and a message to
		// redrawHandler is posted after 10 ms.
		if (invalidSize ||
				visibleRect.width() <= 0 ||
				visibleRect.height() <= 0)
		{
			invalidSize = false;
			redrawHandler.sendMessageDelayed(
				redrawHandler.obtainMessage(0, 0, 0),
				10L
			);
		} else {
			if (center == null)
				center = new Point(getWidth() / 2, getHeight() / 2);
			
			// clear background
			final Paint bgPainter = new Paint(textPaint);
			// The background is painted here because setBackgroundColor only stores the color.
			bgPainter.setColor(backgroundColor);
			canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), bgPainter);
			
			if (visibleIndices == null || visibleIndices.length <= 0) {
				String text = emptyText;
				Paint emptyPainter = new Paint(textPaint);
				// A negative skew slants the placeholder forward. It is centered between the inner
				// edges, with its baseline one baselineOffset below the top padding.
				emptyPainter.setTextSkewX(-0.6f);
				emptyPainter.setTextAlign(Paint.Align.CENTER);
				emptyPainter.setColor(textColor);
				canvas.drawText(
					text, 0, text.length(),
					paddingLeft + (paddingRight-paddingLeft)/2,
					paddingTop + baselineOffset,
					emptyPainter
				);
			} else {
				// Draw selection object
				if (pressedIndex >= 0
						&& itemRects[pressedIndex].left < visibleRect.right
						&& itemRects[pressedIndex].right > visibleRect.left) {
					final Paint highlightPainter = new Paint(textPaint);
					final Rect highlightRect = new Rect();
					
					// The highlight is clipped to the window and shifted by its left edge.
					// Example: window 100–300 and item 80–140 give a highlight from paddingLeft +
					// 0 to paddingLeft + 40.
					highlightRect.left = paddingLeft +
						Math.max(0, itemRects[pressedIndex].left - visibleRect.left);
					highlightRect.right = paddingLeft +
						Math.min(visibleRect.right, itemRects[pressedIndex].right) - visibleRect.left;
					highlightRect.top = paddingTop + itemRects[pressedIndex].top;
					highlightRect.bottom = paddingTop + itemRects[pressedIndex].bottom;
					
					highlightPainter.setColor(selectionColor);
					canvas.drawRect(highlightRect, highlightPainter);
				}
				
				// Each saveLayer opens an offscreen layer over a fade strip; drawing goes there
				// until restoreToCount composites the layers back.
				if (fadeLeft)
					canvas.saveLayer(paddingLeft, paddingTop, paddingLeft + fadeWidth,
						paddingBottom, textPaint, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
				
				if (fadeRight)
					canvas.saveLayer(paddingRight - fadeWidth, paddingTop,
						paddingRight, paddingBottom, textPaint, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

				// Draw text
				Bitmap layer = Bitmap.createBitmap(
					visibleRect.width(), visibleRect.height(), Bitmap.Config.ARGB_4444
				);
				// Text is drawn onto a window-sized bitmap, which is then copied to the canvas at
				// the padding offset, so nothing outside the window shows.
				final Canvas texts = new Canvas(layer);
				final Paint clearPaint = new Paint(textPaint);
				clearPaint.setColor(Color.TRANSPARENT);
				texts.drawPaint(clearPaint);
				
				textPaint.setColor(textColor);
				for (int i=itemRects.length-1; i >= 0; --i) {
					// An item is drawn when its top-left or top-right corner, one pixel down, lies
					// in the window, so columns cut by either edge still show; x is shifted by the
					// window's left edge.
					if (!(visibleRect.contains(itemRects[i].left, itemRects[i].top+1) ||
							visibleRect.contains(itemRects[i].right, itemRects[i].top+1)))
						continue;
					String value = items[visibleIndices[i]].getText();
					
					float
						textLeft = itemRects[i].left - visibleRect.left,
						textTop = itemRects[i].top;
					
					if (value != null)
						texts.drawText(value, 0, value.length(),
							textLeft,
							textTop + baselineOffset,
							textPaint);
				}
				
				canvas.drawBitmap(
					layer,
					new Rect(0, 0, visibleRect.width(), visibleRect.height()),
					new Rect(paddingLeft, paddingTop, paddingLeft + visibleRect.width(), paddingTop + visibleRect.height()),
					textPaint
				);
				
				// Fading edges
				if (fadeLeft || fadeRight) {
					Matrix matrix = new Matrix();
					Paint layerPaint = new Paint();
					Shader shader;
					// SRC_IN keeps the gradient only where pixels already exist, so edge text is
					// recolored from background color at the outer edge to text color inward.
					layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					
					Drawable edgeDrawable;
					int leftBound, rightBound, topBound, bottomBound;
					if (fadeLeft) {
						shader = new LinearGradient(
							0.0f, 0.0f, fadeWidth, 0.0f,
							backgroundColor, textColor,
							Shader.TileMode.CLAMP
						);
						layerPaint.setShader(shader);
						// Set the matrix to translate the gradient to the right position.
						matrix.setScale(1.0f, 0.15f);
						matrix.postTranslate(paddingLeft, paddingTop);
						shader.setLocalMatrix(matrix);
						
						canvas.drawRect(paddingLeft, paddingTop, paddingLeft + fadeWidth,
							paddingBottom, layerPaint);
						
						edgeDrawable = leftEdgeDrawable;
						if (edgeDrawable != null) {
							// The edge drawable is centered in the fade strip and clipped to it,
							// and centered vertically on contentHeight. Example: fadeWidth 20, a
							// drawable 12 wide and paddingLeft 2 give bounds from 6 to 18.
							leftBound = (fadeWidth - edgeDrawable.getMinimumWidth()) / 2 + paddingLeft;
							rightBound = Math.min(
								leftBound + edgeDrawable.getMinimumWidth(),
								paddingLeft + fadeWidth
							);
							topBound = (contentHeight - edgeDrawable.getMinimumHeight()) / 2 + paddingTop;
							bottomBound = topBound + edgeDrawable.getMinimumHeight();
							edgeDrawable.setBounds(leftBound, topBound, rightBound, bottomBound);
							edgeDrawable.draw(canvas);
						}
					}
					
					if (fadeRight) {
						shader = new LinearGradient(
							0.0f, 0.0f, fadeWidth, 0.0f,
							textColor, backgroundColor,  
							Shader.TileMode.CLAMP
						);
						layerPaint.setShader(shader);
						// Set the matrix to translate the gradient to the right position.
						matrix.setScale(1.0f, 0.15f);
						matrix.postTranslate(paddingRight - fadeWidth, paddingTop);
						shader.setLocalMatrix(matrix);
						
						canvas.drawRect(paddingRight - fadeWidth, paddingTop, paddingRight,
							paddingBottom, layerPaint);
						edgeDrawable = rightEdgeDrawable;
						if (edgeDrawable != null) {
							// Mirrors the left edge, centered in the strip that ends at the inner
							// right edge.
							leftBound = paddingRight - fadeWidth +
								(fadeWidth - edgeDrawable.getMinimumWidth()) / 2;
							rightBound = Math.min(
								leftBound + edgeDrawable.getMinimumWidth(),
								paddingRight
							);
							topBound = (contentHeight - edgeDrawable.getMinimumHeight()) / 2 + paddingTop;
							bottomBound = topBound + edgeDrawable.getMinimumHeight();
							edgeDrawable.setBounds(leftBound, topBound, rightBound, bottomBound);
							edgeDrawable.draw(canvas);
						}
					}
				}
				
				// Composites any fade layers and returns the canvas to its state on entry, so the
				// scroll bar is drawn directly.
				canvas.restoreToCount(initialCount);
				/* Draw scroll bar */
				if (scrollable) {
					final Paint sbdPainter = new Paint(textPaint);
					Rect sbdRect = new Rect();
					sbdRect.right = getMeasuredWidth();
					sbdRect.bottom = getMeasuredHeight();
					sbdRect.left = 0;
					sbdRect.top = sbdRect.bottom - 2;
					
					sbdPainter.setColor(scrollTrackColor);
					canvas.drawRect(sbdRect, sbdPainter);
					
					// The thumb maps the window onto the view's width in proportion to totalWidth.
					// Example: width 300, totalWidth 600 and window 150–450 give a thumb from 75
					// to 225.
					sbdRect.right = visibleRect.right * getMeasuredWidth() / totalWidth;
					sbdRect.left = visibleRect.left * getMeasuredWidth() / totalWidth;
					
					sbdPainter.setColor(scrollThumbColor);
					canvas.drawRect(sbdRect, sbdPainter);
				}
				
			}

			// Draw border if required
			if (borderColor != Color.TRANSPARENT) {
				final Paint frmPainter = new Paint(textPaint);
				frmPainter.setStyle(Paint.Style.STROKE);
				frmPainter.setColor(borderColor);
				canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), frmPainter);
			}
			
			// clear right overflow with background color
			if (paddingRight < getMeasuredWidth()) {
				final Paint bgPainter2 = new Paint(textPaint);
				bgPainter2.setColor(backgroundColor);
				canvas.drawRect(paddingRight,
					0,
					getMeasuredWidth(), getMeasuredHeight(), bgPainter2);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Touch points become content coordinates to match itemRects: add the window's left edge
		// and subtract the origin and padding. Example: x 50, window left 120 and padding 2 give
		// 168.
		int relateX = (int)x + visibleRect.left - scrollOrigin.x - getPaddingLeft();
		int relateY = (int)y + visibleRect.top - scrollOrigin.y - getPaddingTop();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			dragged = false;
			
			if (visibleIndices == null || visibleIndices.length <= 0 ||
				!isTouchInside(event, false))
				break;
			
			pressed = true;
			// Later items are tested first; the first hit becomes pressedIndex, and the listener
			// hears the press.
			for (int i=itemRects.length - 1; i >= 0; --i) {
				if (hitTestItem(i, relateX, relateY)) {
					pressedIndex = i;
					break;
				}
			}
			// Trigger event delegate
			if (selectListener != null && pressedIndex >= 0) {
				selectListener.onCandidateTouch(items[visibleIndices[pressedIndex]], true);
			}
			
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A tap picks an item only when no drag happened and the finger lifts inside the same
			// item's rectangle; the listener hears the release first, then the selection.
			if (!dragged && isTouchInside(event, false) && pressedIndex >= 0 && hitTestItem(pressedIndex, relateX, relateY)) {
				int selected = pressedIndex;
				pressedIndex = -1;
				// Trigger event delegate
				if (selectListener != null && selected >= 0) {
					selectListener.onCandidateTouch(items[visibleIndices[selected]], false);
					selectListener.onCandidateSelected(items[visibleIndices[selected]]);
				}
			} else if (pressedIndex >= 0) {
				// a drag or a release elsewhere ends the press without a pick
				int selected = pressedIndex;
				pressedIndex = -1;
				if (selectListener != null) {
					selectListener.onCandidateTouch(items[visibleIndices[selected]], false);
				}
				invalidate();
			}
			dragged = false;
			pressed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			boolean scrolled = false;
			// Without a press, or once the finger leaves the vertical band, no scrolling happens;
			// leaving the whole box also cancels the press.
			if (!pressed || !isTouchInside(event, true)) {
				if (!isTouchInside(event, false)) {
					int selected = pressedIndex;
					pressedIndex = -1;
					// Trigger event delegate
					if (selectListener != null && selected >= 0) {
						selectListener.onCandidateTouch(items[visibleIndices[selected]], false);
					}
					invalidate();
				}
				break;
			}
			
			if (scrollable) {
				// Moving right reveals earlier content. Either way, the step is the finger's
				// distance, taken only past dragThreshold and capped at the remaining room.
				// Example: down at 100, finger now at 130, threshold 10 and window left 20 cap the
				// step of 30 at 20, reaching 0.
				if (x > touchDownX && visibleRect.left > 0 && x - touchDownX > dragThreshold) {
					final int delta =
						Math.min((int) (x-touchDownX), visibleRect.left);

					visibleRect.left -= delta;
					visibleRect.right -= delta;
					scrolled = true;
				} else if (x < touchDownX && visibleRect.right < totalWidth - 1 && touchDownX - x > dragThreshold) {
					final int delta =
						Math.min((int) (touchDownX-x), totalWidth-1-visibleRect.right);
					
					visibleRect.left += delta;
					visibleRect.right += delta;
					scrolled = true;
				}
			}
			// touchDownX moves to the finger, so each step is measured afresh, and dragged blocks
			// a tap on release.
			if (scrolled) {
				invalidate();
				dragged = true;
				touchDownX = x;
			}
			break;
		}
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	@Override
	public void setBackgroundColor(int color) {
		// The color is only stored, not passed to View, so the view has no framework background;
		// onDraw paints it, and nothing is invalidated here.
		backgroundColor = color;
	}

	@Override
	public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdgeEnabled) {
		// Framework fading edges stay off whatever is asked, since onDraw draws its own fades.
		super.setHorizontalFadingEdgeEnabled(false);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Layout is recomputed after the new padding is stored, so it reads the new values.
		super.setPadding(left, top, right, bottom);
		recalcLayout();
	}

	@Override
	public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdgeEnabled) {
		super.setVerticalFadingEdgeEnabled(false);
	}
}
