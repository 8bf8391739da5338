/*
 * Normalises an amount after every edit and writes it back only when it changed.
 */
package com.torlaVio.uitl;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入：只保留两位小数，不以多余的 0 或小数点开头
 */
public class MoneyTextWatcherUtils implements TextWatcher {

    private final EditText editText;

    public MoneyTextWatcherUtils(EditText editText) {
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
        String text = s.toString();
        String fixed = text;
        // ".5" becomes "0.5".
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        // Drops one leading zero that is not followed by a dot: "05" becomes "5", while "0.5" is
        // kept.
        if (fixed.length() > 1 && fixed.startsWith("0") && fixed.charAt(1) != '.') {
            fixed = fixed.substring(1);
        }
        int dot = fixed.indexOf('.');
        // Truncates, not rounds: "12.345" becomes "12.34".
        if (dot >= 0 && fixed.length() - dot - 1 > 2) {
            fixed = fixed.substring(0, dot + 3);
        }
        // If this watcher is on the same field, setText runs it again. The equality check ends
        // that second pass, and it also strips one more zero per pass, so "005" becomes "05" and
        // then "5".
        if (!fixed.equals(text)) {
            editText.setText(fixed);
            editText.setSelection(fixed.length());
        }
    }
}
