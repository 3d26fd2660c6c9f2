/*
 * Stacks a read-only TextView and an EditText in one layout, shows one of them according to the
 * editable flag, and shares one delete button between them. Each widget gets its own
 * VisibilityWatcher in the constructor, so the button follows whichever widget last changed its
 * text and is visible when that text is non-empty. Getters and setters pick the widget by the flag
 * at call time. So setEditable should come first: hints, text and listeners set earlier stay on
 * the other widget, and switching modes does not copy text across.
 */
package com.evvaro.trueshare.activity.note.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;

public class ClearableTextView extends LinearLayout {
	private TextView textView;
	private EditText editText;
	private ImageView deleteButton;
	/**
	 * False until setEditable(true); it selects which of the two widgets getText, setText and the
	 * listener setters use.
	 */
	private boolean editable = false;
	private String savedText = null;
	/**
	 * Only the after-change callback acts; the other two are empty.
	 */
	private final class VisibilityWatcher implements TextWatcher {
		public final void afterTextChanged(final Editable editable) {
			if (deleteButton != null) {
				if (editable.length() > 0)
					deleteButton.setVisibility(View.VISIBLE);
				else
					deleteButton.setVisibility(View.GONE);
			} else
				Log.e("ClearableTextView", "afterTextChanged deleteBtn is null");
		}

		public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}
	}

	public ClearableTextView(final Context context) {
		this(context, null);
	}

	public ClearableTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_clearable_textview, this);
		textView = (TextView)findViewById(R.id.text);
		// Both widgets are watched from construction, so the delete button reacts to text set on
		// either, even the hidden one.
		textView.addTextChangedListener(new VisibilityWatcher());
		editText = (EditText)findViewById(R.id.editText);
		editText.addTextChangedListener(new VisibilityWatcher());
		deleteButton = (ImageView)findViewById(R.id.btn_delete);
		// Stays hidden until a watcher sees non-empty text.
		deleteButton.setVisibility(View.GONE);
	}

	/**
	 * Gets the current text in either TextView or EditText
	 *
	 * @return Text in textView/editText
	 */
	public String getText() {
		// Reads only the widget for the current mode; text typed before a mode switch stays in the
		// other widget.
		if (editable == true)
			return editText.getText().toString();
		else
			return textView.getText().toString();
	}

	/**
	 * Sets whether user can edit the text in this view.
	 * @param isEditable true - EditText visible, TextView gone
	 *                   false - EditText gone, TextView visible
	 */
	public void setEditable(final boolean isEditable) {
		// Only swaps visibility; text, hints and listeners already on either widget stay where
		// they were.
		editable = isEditable;
		if (editable == false) {
			textView.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
		}
	}

	public void setHintText(final int resId) {
		if (editable)
			editText.setHint(resId);
		else
			textView.setHint(resId);
	}

	public void setHintText(final String hintText) {
		if (editable)
			editText.setHint(hintText);
		else
			textView.setHint(hintText);
	}

	/**
	 * Goes to the EditText in either mode.
	 */
	public void setImeOptions(final int ime) {
		editText.setImeOptions(ime);
	}

	public void setInputType(final int type) {
		editText.setInputType(type);
	}

	public void setOnClearTextListener(final View.OnClickListener listener) {
		if (deleteButton != null)
			deleteButton.setOnClickListener(listener);
		else
			Log.e("ClearableTextView", "setOnClearTextListener deleteBtn is null");
	}

	/**
	 * Sets the listener on the EditText when editable, otherwise on the TextView
	 */
	public void setOnEditorActionListener(final TextView.OnEditorActionListener listener) {
		if (editable)
			editText.setOnEditorActionListener(listener);
		else {
			if (textView != null)
				textView.setOnEditorActionListener(listener);
			else
				Log.e("ClearableTextView", "setOnEditorActionListener textView is null");
		}
	}

	/**
	 * Set listener to EditText/TextView
	 */
	public void setOnTextChangedListener(final VisibilityWatcher listener) {
		// Adds one more watcher to the chosen widget; the watcher added in the constructor stays,
		// so both run.
		if (editable)
			editText.addTextChangedListener(listener);
		else {
			if (textView != null)
				textView.addTextChangedListener(listener);
			else
				Log.e("ClearableTextView", "setOnTextChangedListener textView is null");
		}
	}

	/**
	 * Sets a click listener on this view when it is not editable
	 */
	public void setOnTextClickListener(final View.OnClickListener listener) {
		// Applied to this whole layout, and only if it is not editable at call time; a later
		// setEditable(true) does not remove it.
		if (editable == false)
			setOnClickListener(listener);
	}

	public void setText(final String string) {
		if (editable)
			editText.setText(string);
		else
			textView.setText(string);
	}
}
