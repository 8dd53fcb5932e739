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
                // Deletes all the overflowing characters just before the cursor in one pass, so a
                // paste that overflows loses its trailing excess; the start index never goes below 0.
                int overflow = editable.length() - maxLength;
                int deleteStart = Math.max(0, selectionEnd - overflow);
                editable.delete(deleteStart, deleteStart + overflow);
                int selectionIndex = deleteStart;
                // Resetting the text fires the watcher again, which then finds the text within
                // maxLength.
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
