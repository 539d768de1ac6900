/*
 * Adds no behaviour to EditText; the two-argument constructor lets layouts inflate it.
 */
package nl.dornevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The country search box.
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
