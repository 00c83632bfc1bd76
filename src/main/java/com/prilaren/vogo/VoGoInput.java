package com.prilaren.vogo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.voicestream.FeatureStreamer;
import app.voicestream.StreamConfig;
import app.voicestream.UploadCallback;

import com.prilaren.android.voicego.AppConfig;
import com.prilaren.android.voicego.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Speech-to-text input activity
 */
public class VoGoInput extends Activity implements 
	View.OnClickListener, UploadCallback, CandidateListener, InputCallback, RecognitionCallback {
	/**
	 * Key of the result text in the returned Intent extra data
	 */
	public static final String resultAction = String.format("%s.RESULT", VoGoInput.class.getName());
	/**
	 * Key to assign text size in Intent extra data
	 */
	private static String textSizeKey = String.format("%s.TXT_SIZE", VoGoInput.class.getName());

	//components
	EditText editText = null;
	private ImageButton recordButton = null;
	private Button outButton = null;
	ToggleButton imeToggle = null;
	CandidateListView candidateList = null;
	CandidatePool candidatePool = null;
	private VoGoHandler handler = new VoGoHandler(this);
	FeatureStreamer recognizer = null;

	//session markup
	Object sessionToken = null;
	ProgressDialog progressDialog = null;
	boolean progressPending = false;
	/**
	 * 0 while recording or inserting recognized text, 1 while keyboard edits are mirrored into the
	 * candidate pool, 2 while the pool must not follow edits. onTextChanged changes the pool only
	 * in state 1.
	 */
	int inputState = 2;
	void showProgressDialog(boolean show) {
		if (show) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog =
				ProgressDialog.show(this, null, getString(R.string.js_processing),
						true, true, new CancelListener(this));
		} else if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * parse http response and processing recognition results
	 */
	@Override
	public final int readResponse(URLConnection conn, Object token) {
		int exitcode;
		InputStream stream = null;
		String errMsg = null;

		// Return codes: 1 the response belongs to an older recording, 0 results posted, -4 no
		// input stream, -5 no connection or unusable result.
		if(conn == null) {
			exitcode = -5;
		} else {
			try {
				stream = conn.getInputStream();
			} catch (Exception ex) {
				exitcode = -4;
				stream = null;
			}

			if (stream == null) {
				exitcode = -4;
			} else {
				RecognitionResult r =
					new ResultParser().parse(stream);

				//evaluate parse result
				exitcode = 0;

				if(r == null) {
					errMsg = getString(R.string.stt_xml_err);
					exitcode = -5;
				} else if((r.flags & RecognitionResult.RECOG_SUCCESS) == 0) {
					errMsg = String.format(getString(R.string.stt_fail_please_retry));
					exitcode = -5;
				} else if(r.nbestTexts == null
					|| r.nbestTexts.length == 0
					|| r.candidateSets == null) {
					exitcode = -5;
				}

				// check if new recording triggered; the stream is still closed below
				if(exitcode == 0 && !token.equals(this.sessionToken)) {
					exitcode = 1;
				}
				if(exitcode == 0) {
					// post processing message later, let
					// other record flow settle down
					Object[] dataset =
						new Object[] { r.nbestTexts[0], r.candidateSets };
					// Message 3 carries the best text and the per-character candidate sets, posted
					// after 100 ms.
					handler.sendMessageDelayed(
							handler.obtainMessage(3, dataset),
							25 * 4);
				}
				if(exitcode == -5) {
					if(errMsg == null)
						errMsg = r != null
							&& (RecognitionResult.hasFlag(r, RecognitionResult.RECOG_ERROR)
									|| RecognitionResult.hasFlag(r, 2)) ? 
							getString(R.string.stt_xml_err) : getString(R.string.stt_res_invalid);

					handler.sendMessageDelayed(
							handler.obtainMessage(
									1, 1, 0, errMsg),
							25 * 10);
				}
			}
		}
		//CLEANUP: close input stream
		if(stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {}
		}
		return exitcode;
	}

	/* IMPLEMENT: CandidateListener */

	/**
	 * callback to select the text range of the highlighted
	 * candidate
	 * 
	 * IMPLEMENT: CandidateListener
	 * 
	 * @param candidate {@link CandidateListView} select candidate item
	 * @param pressed true to select the whole candidate text length while it is pressed,
	 * 		false to select a single character when it is released
	 */
	@Override
	public final void onCandidateTouch(Candidate candidate, boolean pressed) {
		// Start is clamped to 0 because the selection start is -1 with no selection; end is
		// clamped to the text length. Cursor 3, candidate "abc" pressed, text length 5:
		// selects 3 to 5.
		editText.setSelection(Math.max(0, editText.getSelectionStart()), 
				Math.min(editText.getSelectionStart() 
						+ (pressed ? candidate.text.length() : 1), editText.length()));
	}

	/**
	 * callback to replace selected text position with candidate
	 * text
	 * 
	 * IMPLEMENT: CandidateListener
	 */
	@Override
	public final void onCandidateSelected(Candidate candidate) {
		Editable input = editText.getText();
		String text = candidate.getText();
		// State 2 keeps onTextChanged from mirroring the replacement; fillItemAt updates the pool
		// instead.
		inputState = 2;
		// Remembered so the next caret move jumps back to the start of the replaced span.
		pendingSelection = editText.getSelectionStart();
		int end =
			pendingSelection + text.length();
		if(end > input.length()) {
			end = input.length();
		}
		input.replace(pendingSelection, end, text);
		candidatePool.fillItemAt(pendingSelection, candidate.getId());
		editText.setText(input);
		inputState = 1;
	}

	/**
	 * callback from {@link EditText} when text changed;
	 * keeps the candidate pool in step with keyboard edits
	 * 
	 * IMPLEMENT: InputCallback
	 */
	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {

		int cursor;
		CharSequence sequence;
		int mode;

		// pre-processing composition state
		sequence = text;
		cursor = start;
		mode = before;

		// A pending composition overrides the arguments; count is zeroed so only its removal count
		// changes the pool.
		while(CompositionState.active) {
			CompositionState.deactivate();

			sequence = CompositionState.text;
			cursor = CompositionState.cursor;
			mode = CompositionState.mode;
			count = 0;
		}

		// processing keyboard-triggered input
		if(inputState == 1) {
			if(mode > 0) {
				before = mode;
				// the deleted entries are cursor to cursor + mode - 1, removed from the last
				for(; before --> 0; )
					candidatePool.removeItem(cursor + before);
			}
			if(count > 0) {
				for(before = 0; before < count; before ++) {
					// One empty entry per typed character, at cursor through cursor + count - 1.
					candidatePool.insertEmptyItem(cursor + before);
				}
			}
			// Text is capped at 512 characters, the same as the pool's raised maximum.
			if(sequence.length() > 512) {
				editText.setText(sequence.subSequence(0, 512));
				Toast.makeText(this, R.string.prompt_txt_outofbound, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * callback to show candidates of the character at the cursor,
	 * or to hide the list when the cursor is out of text range
	 * 
	 * IMPLEMENT: InputCallback
	 */
	@Override
	public final void onCursorMoved(int selStart, int selEnd) {

		// Candidates follow the caret only with the keyboard off, outside recognized-text
		// insertion, and with no range selected.
		if(!imeToggle.isChecked() && inputState != 0
				&& selStart == selEnd) {
			if (selStart < 0 || selStart >= editText.length()) {
				candidateList.hideList();
			} else if (candidateList.getParent() != null) {
				if (pendingSelection >= 0)
					// move selection to beginning of candidate selection
					selStart = pendingSelection;

				CandidateEntry item =
					candidatePool.getItem(selStart);

				candidateList.setCandidates(item);

				candidateList.setListVisible(item != null
						&& item.getType() == CandidateEntry.CANDIDATE_TYPE_RECOG);
				// Selecting the one character under the caret lets a chosen candidate replace it;
				// the resulting range fails the check above, so this does not recurse.
				editText.setSelection(selStart, selStart + 1);
				pendingSelection = -1;
			}
		}
	}

	/**
	 * insert recognized text with its per-character candidates
	 * at the cursor position
	 */
	public final void insertText(String text, String[][] candidates) {
		Editable input = editText.getText();
		int position = editText.getSelectionStart();

		{ // shift cursor if exceed boundary of text
			// A negative position moves to 0, any other out-of-range one to the end of the text.
			if(position < 0 || position >= editText.length()) {
				position = position < 0 ? 0 : editText.length();
			}
		}

		if(text == null || candidates == null)
			return;
		if(text.length() <= 0 || candidates.length <= 0)
			return;

		// State 0 keeps onTextChanged away from the pool; insertCandidates adds the entries
		// itself.
		inputState = 0;

		boolean overflow = false;
		{	// copy partial inserting
			// Keeps the total within 512 characters: with 500 already present, a 20-character
			// result is cut to 12.
			if(text.length() + input.length() > 512) {
				text = text.substring(0, 512 - input.length());
				overflow = true;
			}
		}

		{	// align with text and candidate array
			// Text and candidate sets are trimmed to the shorter length so each character has
			// exactly one set.
			if(text.length() != candidates.length) {
				int length = Math.min(text.length(), candidates.length);

				if(length < candidates.length) {
					String[][] tmpCand = new String[length][];
					for(; length --> 0; )
						tmpCand[length] = candidates[length];
					candidates = tmpCand;
				} else {
					text = text.substring(0, length);
				}
			}
		}

		input.insert(position, text);
		editText.setText(input);
		candidatePool.insertCandidates(position, candidates);

		this.inputState = 1;
		// Inserting "ab" at 1 into "xyz" gives cursor 3 and length 5: message 5 with 5 goes out at
		// 100 ms, then with 3 at 150 ms. With the cursor at the end only the second is sent; the
		// overflow notice follows at 200 ms.
		int length = editText.length(), cursor = position + text.length();
		// send selection order to update candidate list
		if(cursor != length)
			handler.sendMessageDelayed(
					handler.obtainMessage(5, length, length),
					25 * 4);
		handler.sendMessageDelayed(
				handler.obtainMessage(5, cursor, cursor),
				25 * 6);
		if(overflow) {
			handler.sendMessageDelayed(
					handler.obtainMessage(2,
							R.string.prompt_txt_outofbound, 0), 25 * 8);
		}
	}

	@Override
	public final void onCleared() {
		// A clear leaves state 2 for 1 and collapses the selection to its start, clamped to 0.
		if(this.inputState == 2) {
			this.inputState = 1;
		}
		this.editText.setSelection(
				Math.max(0, this.editText.getSelectionStart()),
				Math.max(0, this.editText.getSelectionStart()));
	}

	// the progress dialog is no longer owed to a pending upload
	final void clearPending() {
		this.progressPending = false;
	}

	// back to the state that the keyboard toggle implies
	final void restoreIme() {
		this.inputState = this.imeToggle.isChecked() ? 1 : 2;
	}

	// cancels the recording, whose thread then stops the stream, and ends the session, so that
	// readResponse drops a reply still on its way
	final void cancelRecognition() {
		clearPending();
		this.sessionToken = null;
		FeatureRecord.stop();
	}

	/**
	 * start a new recognition session identified by the current time
	 */
	@Override
	public final void onRecordStart(Object param) {
		// The current time identifies the session; readResponse drops results carrying any other
		// token. On start failure the recording is stopped and message 2 reports it.
		this.sessionToken = System.currentTimeMillis();
		if(!recognizer.start(this.sessionToken)) {
			handler.sendMessage(
					handler.obtainMessage(2, R.string.stt_init_fail, 1));
			FeatureRecord.stop();
		}
	}

	@Override
	public final void onFeatures(byte[] features, boolean eotFlag) {
		// The end-of-transmission flag is kept so onPostResume can show the progress dialog again.
		this.progressPending = eotFlag;
		recognizer.write(features);
	}

	@Override
	public final void onFinished() {
		// The flag is consumed either way, so only one size change after an IME toggle is skipped.
		if(!this.ignoreNextEvent)
			handler.sendMessageDelayed(
					handler.obtainMessage(6),
					25 * 4);
		this.ignoreNextEvent = false;
	}

	@Override
	public final void onStreamStart() {
		this.recognitionActive = true;
	}

	@Override
	public final void onFinish(int exitcode) {
		this.recognitionActive = false;
		this.inputState = 1;
		int msgID = 0;
		handler.sendMessage(
				handler.obtainMessage(4, 8, 0));
		// 0, 1 and -5 post no message here; readResponse already posts its own text for -5.
		switch(exitcode) {
		case 0: break;
		case 1: break;

		case -1:
		case -2:
			msgID = R.string.stt_timeout; break;
		case -3: msgID = R.string.stt_conn_fail; break;
		case -4: msgID = R.string.stt_io_fail; break;
		case -5: break;
		}
		if(msgID != 0) {
			handler.sendMessage(
					handler.obtainMessage(2, msgID, 0));
		}
		FeatureRecord.stop();
	}

	@Override
	public final void onError(int exitcode) {
		int eMsgId = 0;
		boolean fail = true;

		// Codes 0 to 2 finish the stream normally; -1 stops it silently; other codes stop it with
		// a message.
		switch(exitcode) {
		case 0:
		case 1:
		case 2:
			handler.sendMessage(handler.obtainMessage(
					4, recognitionActive ? 0 : 8, 0));
			fail = false;
			break;
		case -1:
			break;
		case -2:
			eMsgId = R.string.prompt_rec_aud_fail;
			break;
		case -3:
			eMsgId = R.string.prompt_rec_eng_fail;
			break;
		default:
			eMsgId = R.string.prompt_rec_fail;
			break;
		}

		if(eMsgId > 0) {
			handler.sendMessage(
					handler.obtainMessage(2, eMsgId, 1));
		}

		if(fail)
			recognizer.stop();
		else
			recognizer.finish();
	}

	@Override
	public void onStatus(int state) {}

	// back(escape) key handler
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& keyEvent.getAction() == KeyEvent.ACTION_DOWN
				&& this.candidateList.isShown()) {
			// hide candidate output
			this.candidateList.setListVisible(false);
			this.candidateList.setVisibility(View.GONE);
			this.candidateList.postInvalidate();
			return true;
		}

		return super.dispatchKeyEvent(keyEvent);
	}

	// set when the IME toggle is clicked; suppresses the next
	// size-change reset
	private boolean ignoreNextEvent = false;

	private boolean candidateWasShown = false;
	/* IMPLEMENT: View.OnClickListener */
	@Override
	public void onClick(View v) {
		int cursorPos = this.editText.getSelectionStart();

		if(this.candidateList.isShown()) {
			this.candidateList.setListVisible(false);
			this.editText.setSelection(cursorPos, cursorPos);
		}

		if (this.recordButton.equals(v)) {
			this.inputState = 0;
			// On failure the state falls back to what the keyboard toggle implies.
			if(!FeatureRecord.start(this, this, 30, 128, null))
			{	// Record Failed, show alert
				Toast.makeText(
						this, R.string.prompt_rec_fail,
						Toast.LENGTH_LONG).show();
				this.inputState = this.imeToggle.isChecked() ? 
						1 : 2;
			}
		} else if (this.outButton.equals(v)) {
			Intent intent = new Intent();
			intent
				.putExtra(VoGoInput.resultAction, this.editText.getText())
				.putExtra("text_id_of_stt", this.getIntent().getStringExtra("text_id_of_stt"));
			// Result code 257 carries the edited text under resultAction and the incoming text id
			// unchanged.
			setResult(
					257, intent);

			finish();
		} else if (this.imeToggle.equals(v)){	// ime check button
			this.ignoreNextEvent = true;	// set flag

			this.editText.setTextEditor(this.imeToggle.isChecked());
			this.editText.setOffsetEnabled(!this.imeToggle.isChecked());

			// The toggle's screen position and check state are captured only on the first click.
			if (this.imeButtonY < 0) {
				// capture location information
				// of this Button
				int[] origin = new int[] { 0, 0 };
				this.imeToggle.getLocationOnScreen(origin);

				this.imeButtonY = origin[1];

				this.imeWasChecked = this.imeToggle.isChecked();
			}

			if (this.imeToggle.isChecked()) {
				// show keyboard for text editing
				this.inputState = 1;
				this.handler.post(new ShowKeyboardTask(this));
			} else {
				// hide keyboard for text editing
				InputMethodManager imeManager = (InputMethodManager)
					this.getSystemService(INPUT_METHOD_SERVICE);
				int length = this.editText.length();
				imeManager.hideSoftInputFromWindow(this.editText.getApplicationWindowToken(), 0);
				this.inputState = 2;

				// move selection away and back to reset the cursor
				handler.sendMessageDelayed(
						handler.obtainMessage(5,
								cursorPos != length ? length : cursorPos,
										cursorPos == length ? cursorPos : length),
										10);
				handler.sendMessageDelayed(
						handler.obtainMessage(5, cursorPos, cursorPos	),
						25 * 2);

			}

			// refresh state for candidate list
			this.candidateList.refreshCandidates();
		}

		this.editText.requestFocusFromTouch();
	}

	private boolean recognitionActive = false;

	private int pendingSelection = -1;
	int imeButtonY = -1;	// screen y of the IME toggle, -1 until measured
	boolean imeWasChecked = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		StreamConfig options = new StreamConfig(AppConfig.getInstance().getHttpServerUrl(), AppConfig.getInstance().getHttpServerUrl());

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sttpage);

		/* 1 - PROCEDURE: initialize resources */
		// obtain extra data
		float editboxFontSize = this.getIntent().getFloatExtra(textSizeKey, 0);

		/* 2 - PROCEDURE: create recognizer and builder */
		// the server URL is given to the constructor above, from the app's settings
		options.appId = "YOUR_APP_ID";
		options.uid = getIntent().getStringExtra("user_id_of_stt");
		options.domain = getIntent().getStringExtra("recognize_domain_of_stt");
		if(options.domain == null)
			options.domain = getString(R.string.stt_domain);
		options.numCand = 32;
		options.numBest = 1;
		options.bufferSize = 512;
		options.sampleRate = FeatureRecord.getSampleRate();
		options.epdStop = false;
		recognizer = FeatureStreamer.create(this, options, this);

		// construct UI compoents

		this.editText = (EditText)this.findViewById(R.id.main_txt);
		this.editText.addListener(this);

		if(editboxFontSize > 0)
			this.editText.setTextSize(editboxFontSize);

		this.editText.setTextEditor(false);
		this.editText.setOffsetEnabled(true);

		this.recordButton = (ImageButton)this.findViewById(R.id.rec_btn);
		this.recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);	// record button image
		this.recordButton.setOnClickListener(this);

		this.outButton = (Button)this.findViewById(R.id.out_btn);
		this.outButton.setOnClickListener(this);

		this.imeToggle = (ToggleButton)this.findViewById(R.id.ime_btn);
		this.imeToggle.setOnClickListener(this);
		// initialize state
		this.imeToggle.setChecked(
				this.editText.isTextEditor()
			);

		((Button)this.findViewById(R.id.del_btn)).setOnClickListener(
				new BackspaceClickListener(this));

		// Must run before the pool is built, since its initial capacity reads maxSize; 512 matches
		// the text cap.
		CandidatePool.raiseMaxSize();
		// constuct data model

		this.candidatePool = new CandidatePool();

		Drawable leftDrawable =
			this.getResources().getDrawable(R.drawable.cand_more_left);
		Drawable rightDrawable =
			this.getResources().getDrawable(R.drawable.cand_more_right);
		CandidateListView.setEdgeDrawables(leftDrawable, rightDrawable);

		this.candidateList =
			(CandidateListView)this.findViewById(R.id.cand_lst);
		this.candidateList.setTextSize(this.editText.getTextSize());
		this.candidateList.setBackgroundColor(VoGoInput.COLOR_LIGHTGRAY);
		this.candidateList.setTextColor(VoGoInput.COLOR_BLACK);
		this.candidateList.setSelectionColor(EditText.getLastHighlightColor());
		this.candidateList.setActiveColors();
		this.candidateList.setPadding(this.candidateList.getPaddingLeft(), 0,
				this.candidateList.getPaddingRight(), 0);
		this.candidateList.setBorderGray();

		this.candidateList.setOnSelectListener(this);
		this.candidateList.setJudgeRule(this.candidatePool);
		this.candidateList.setOnChangeListener(this.candidatePool);

		// hide candidate list initially
		this.candidateList.setListVisible(false);
	}

	// clear candiate pool
	@Override
	protected void onDestroy() {
		candidatePool.clear();
		this.recognizer.stop();
		super.onDestroy();
	}

	/**
	 * @see #candidateWasShown
	 */
	@Override
	protected void onPause() {
		candidateWasShown = this.candidateList.getVisibility() == View.VISIBLE;
		super.onPause();
	}

	/**
	 * load string extra value and fill-in to {@link #editText}
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		String text = this.getIntent().getStringExtra("original_text_in_form");

		if(text != null && !text.equals("")) {
			int memorizedState = this.inputState;
			// State 1 during the fill lets the explicit onTextChanged call mirror the initial text
			// into the pool; the previous state is restored afterwards.
			this.inputState = 1;
			this.editText.setText(text);
			this.editText.setSelection(text.length());
			this.onTextChanged(text, 0, 0, text.length());
			this.inputState = memorizedState;
		}
	}

	@Override
	protected void onPostResume() {
		// The candidate list visibility saved in onPause is restored here.
		super.onPostResume();

		// adjust state along with #onPause()
		this.candidateList.setListVisible(candidateWasShown);

		if (this.progressPending)	// show progress if data upload pending
			showProgressDialog(true);
	}

	private static final int COLOR_LIGHTGRAY = 0xffcccccc;
	private static final int COLOR_BLACK = 0xff000000;
}
