/*
 * A TextWatcher whose three callbacks do nothing, so a subclass overrides only the ones it needs.
 */
package com.ralvifen.mala.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher的空实现, 只重写需要的方法
 */
public class TextWatcherAdapter implements TextWatcher {

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
	}
}
