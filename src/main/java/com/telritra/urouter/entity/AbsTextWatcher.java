/*
 * Being abstract with no abstract method, it is used only through subclasses; any TextWatcher
 * callback a subclass leaves alone does nothing.
 */
package com.telritra.urouter.entity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty bodies; users override only the callbacks they need.
 */
public abstract class AbsTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
