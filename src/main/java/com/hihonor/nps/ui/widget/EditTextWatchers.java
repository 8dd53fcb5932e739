package com.hihonor.nps.ui.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.hihonor.uikit.hwedittext.widget.HwEditText;

/**
 * The extension class of editText.
 */
public class EditTextWatchers {
    /**
     * The length restricted watcher.
     */
    public abstract static class LengthLimitWatcher implements TextWatcher {
        private CharSequence lastText = null;

        private int maxLength;

        private HwEditText editText;

        private int selectionStart;

        private int selectionEnd;

        /**
         * The constructor method.
         *
         * @param editText HwEditText
         * @param maxLength int
         */
        public LengthLimitWatcher(HwEditText editText, int maxLength) {
            this.editText = editText;
            this.maxLength = maxLength;
        }

        /**
         * The text update rule.
         *
         * @param text The text will be updated
         */
        protected abstract void onTextUpdated(String text);

        /**
         * The length changed rule.
         *
         * @param textLength Length changed result
         */
        protected abstract void onLengthChanged(int textLength);

        /**
         * The over limit changed rule.
         *
         * @param isOverLimit isOverFlow
         */
        protected abstract void onOverLimitChanged(boolean isOverLimit);

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            onLengthChanged(editable.length());
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            // The check uses the text seen in onTextChanged, not the editable, so it judges the
            // length after the edit; empty or null text never counts as over the limit.
            if (!TextUtils.isEmpty(lastText) && lastText.length() > maxLength) {
                // Deletes the character just before the cursor, so a paste that overflows loses
                // only its last character per pass; if the cursor sits at 0 this start index
                // becomes -1.
                editable.delete(selectionStart - 1, selectionEnd);
                int selectionIndex = selectionStart;
                // Resetting the text fires the watcher again, so trimming repeats one character at
                // a time until the previous text no longer exceeds maxLength.
                editText.setText(editable);
                editText.setSelection(selectionIndex);
                onOverLimitChanged(true);
            } else {
                onOverLimitChanged(false);
            }
            onTextUpdated(editText.getText().toString());
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int count, int after) {
            // Keeps the text after the change for afterTextChanged, which runs next.
            lastText = text;
        }
    }
}
