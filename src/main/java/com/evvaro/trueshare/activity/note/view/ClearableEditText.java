/*
 * Wraps an EditText and a delete ImageView inflated from one layout, with setters that forward to
 * the inner EditText. The delete button starts hidden and only shows or hides with the text once
 * setOnTextChangedListener has attached the inner watcher. That watcher also passes each change on
 * to the caller's listener. Clicking the button runs whatever listener is given to
 * setOnClearTextListener; the view does not empty the text itself.
 */
package com.evvaro.trueshare.activity.note.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;

public class ClearableEditText extends LinearLayout {
	private EditText editText;
	private ImageView deleteButton;
	private TextChangeListener textChangedListener;

	public interface TextChangeListener {
		void onTextChanged(CharSequence s, int start, int before, int count);
	}

	public ClearableEditText(final Context context) {
		this(context, null);
	}

	public ClearableEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
        // Inflates with this as root, so the layout's children become children of this
        // LinearLayout and the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_clearable_edittext, this);
        editText = (EditText)findViewById(R.id.text);
        deleteButton = (ImageView)findViewById(R.id.btn_delete);
        // Stays hidden until a watcher sees non-empty text.
        deleteButton.setVisibility(View.GONE);
	}

	/**
	 * Returns the live inner widget, so callers can change it directly.
	 */
	public EditText getEditTextView() {
		return editText;
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setHintText(final int resId) {
		if (editText != null)
			editText.setHint(resId);
		else
			Log.e("ClearableEditText", "setHintText(int resId)  editText is null");
	}

	public void setHintText(final String hintText) {
		if (editText != null)
			editText.setHint(hintText);
		else
			Log.e("ClearableEditText", "setHintText(String hintText) editText is null");
	}

	public void setImeOptions(final int ime) {
		editText.setImeOptions(ime);
	}

	/**
	 * The label is always paired with the search action id, whatever action the IME options ask
	 * for.
	 */
	public final void setImeActionLabel(final CharSequence charSequence) {
		if (editText != null)
			editText.setImeActionLabel(charSequence, EditorInfo.IME_ACTION_SEARCH);
		else
			Log.e("ClearableEditText", "setImeOptions$609be50a editText is null");
	}

	public void setOnClearTextListener(final View.OnClickListener listener) {
		if (deleteButton != null)
			deleteButton.setOnClickListener(listener);
	}

	public void setOnEditorActionListener(final TextView.OnEditorActionListener listener) {
		if (editText != null)
			editText.setOnEditorActionListener(listener);
		else
			Log.e("ClearableEditText", "setOnEditorActionListener editText is null");
	}

	public void setOnTextChangedListener(final TextChangeListener listener) {
		textChangedListener = listener;
		// Registering the listener is also what attaches the watcher that toggles the delete
		// button, so before this call the button never appears.
		editText.addTextChangedListener(new DeleteButtonWatcher());
	}

	public void setSelection(final int offset) {
		editText.setSelection(offset);
	}

	public void setText(final String string) {
		editText.setText(string);
		// Moves the cursor to the end, e.g. "note" puts it at offset 4. Null or empty text skips
		// this, since length() on null would throw.
		if (TextUtils.isEmpty(string) == false) editText.setSelection(string.length());
	}

	/**
	 * Handles visibility of the button that clears text from this EditText
	 * and forwards text changes to the registered listener
	 */
	private final class DeleteButtonWatcher implements TextWatcher {
		/**
		 * Runs after every edit, including setText, so the button is visible exactly when the text
		 * length is above zero.
		 */
		public final void afterTextChanged(final Editable editable) {
			if (deleteButton != null) {
				if (editable.length() > 0)
					deleteButton.setVisibility(View.VISIBLE);
				else
					deleteButton.setVisibility(View.GONE);
			} else
				Log.e("ClearableEditText", "afterTextChanged deleteBtn is null");
		}

		public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

		/**
		 * Forwards the same arguments unchanged; a null listener just means nothing is forwarded.
		 */
		public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			if (textChangedListener != null) textChangedListener.onTextChanged(s, start, before, count);
		}
	}
}
