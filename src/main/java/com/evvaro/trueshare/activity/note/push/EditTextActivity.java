/*
 * Full-screen text entry. It opens with the content field focused and the soft keyboard forced up.
 * When the user presses Enter or the keyboard action, it returns the text to the caller in the
 * text extra with RESULT_OK and closes.
 */
package com.evvaro.trueshare.activity.note.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;

public class EditTextActivity extends BaseActivity implements
		TextView.OnEditorActionListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		EditText et = (EditText) findViewById(R.id.et_content);
		// Focus is requested before showSoftInput so the keyboard attaches to this field;
		// SHOW_FORCED keeps it up until it is dismissed.
		et.requestFocus();
		et.setFocusable(true);
		et.setOnEditorActionListener(this);

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Enter, or the soft keyboard's action key (which comes with no event), finishes the
		// screen. Returning false leaves other actions to default handling.
		if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// The result carries only the typed text; an empty field returns an empty string.
			Intent intent = new Intent();
			intent.putExtra("text", view.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			return false;
		}
	}
}
