/*
 * Plain View that only carries a public label and value string pair and draws nothing itself.
 */
package com.evvaro.trueshare.activity.note.view;

import android.content.Context;
import android.view.View;

public class TextPairView extends View {
	public String label;
	public String value;
	
	public TextPairView(final Context context, final String label, final String value) {
		super(context);
		this.label = label;
		this.value = value;
	}
}
