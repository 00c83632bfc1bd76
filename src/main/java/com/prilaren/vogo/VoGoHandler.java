/*
 * Handles messages for the input screen on its looper. 0 replays a touch event, 1 and 2 show a
 * toast, 3 inserts a result text with its candidate sets, 4 shows or hides progress, 5 sets the
 * selection, and 6 checks the IME toggle against its first recorded position and state.
 */
package com.prilaren.vogo;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;

/**
 * VoGo receiver handler
 */
final class VoGoHandler extends Handler {

	private VoGoInput input;

	VoGoHandler(VoGoInput owner) {
		this.input = owner;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			if (msg.obj != null && (msg.obj instanceof MotionEvent))
				input.editText.dispatchTouchEvent((MotionEvent) msg.obj);
			break;
		case 1:
			// arg1 1 selects a long toast; any other value gives a short one.
			if (msg.obj != null && (msg.obj instanceof CharSequence))
				Toast.makeText(input, (CharSequence) msg.obj, (msg.arg1 == 1) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			break;
		case 2:
			try {
				// arg1 is a string resource ID; if the resource is missing, a fixed text is shown
				// instead.
				Toast.makeText(input, msg.arg1, (msg.arg2 == 1) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			} catch(Resources.NotFoundException exception) {
				Toast.makeText(input, "Unknow", (msg.arg2 == 1) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			if (msg.obj != null && (msg.obj instanceof Object[])) {

				Object[] resultObjects = (Object[]) msg.obj;
				// The first element must be a String and the second a String[][]; any other shape
				// is dropped.
				if ((resultObjects.length >= 2) && (resultObjects[0] != null) && (resultObjects[1] != null) &&
						(resultObjects[0] instanceof String) && (resultObjects[1] instanceof String[][]))
					input.insertText((String) resultObjects[0], (String[][]) resultObjects[1]);
			}
			break;
		case 4:
			// arg1 0 shows the progress dialog and any other value hides it; 8 also clears the
			// pending state.
			input.showProgressDialog(msg.arg1 == 0);
			if (msg.arg1 == 8)
				input.clearPending();
			break;
		case 5:
			input.editText.setSelection(msg.arg1, msg.arg2);
			break;
		case 6:
			int[] location = {0, 0};
			input.imeToggle.getLocationOnScreen(location);
			// The first run records the toggle's screen Y and checked state, and later runs
			// compare against them.
			if (input.imeButtonY < 0) {
				input.imeButtonY = location[1];
				input.imeWasChecked = input.imeToggle.isChecked();
			} else {
				boolean checked = input.imeToggle.isChecked();
				boolean changed = checked != input.imeWasChecked;
				boolean moved = input.imeButtonY == location[1];
				// moved is true when the Y is unchanged. Example: same Y and same state gives
				// false and true, so nothing happens. Same Y with a changed state, or a new Y with
				// the same state, flips the toggle and runs its click handler.
				if (changed == moved) {
					input.imeToggle.setChecked(!checked);
					input.onClick(input.imeToggle);
				}
			}
			break;
		default:
			break;
		}
	}
}
