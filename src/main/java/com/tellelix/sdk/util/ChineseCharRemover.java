/*
 * TextWatcher that removes every character from U+4E00 to U+9FA5 after each edit and writes the
 * remaining text back into its EditText.
 */
package com.tellelix.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Strips Chinese characters as they are typed into a field.
 */
public class ChineseCharRemover implements TextWatcher {
    private final EditText editText;
    private boolean editing = false;

    public ChineseCharRemover(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The setText below fires this watcher again; the flag makes that nested call return at
        // once.
        if (editing) {
            return;
        }
        String text = s.toString();
        String cleaned = text.replaceAll("[\\u4e00-\\u9fa5]", "");
        if (!cleaned.equals(text)) {
            editing = true;
            editText.setText(cleaned);
            // The cursor goes to the end even after a mid-text edit, e.g. typing into "ab中c"
            // leaves "abc" with the cursor at 3.
            editText.setSelection(cleaned.length());
            editing = false;
        }
    }
}
