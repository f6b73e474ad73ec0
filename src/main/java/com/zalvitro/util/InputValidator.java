/*
 * Builds a list of field rules through chained calls, then validate() checks them in insertion
 * order and marks only the first failing field. isEqual and isMinLength judge the text at the
 * moment they are called and store only a pre-failed rule, while the other adders store rules that
 * validate() judges later.
 */
package com.zalvitro.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class InputValidator {

	/**
	 * One rule for one field. validationFailed marks a rule already known to fail.
	 */
	public class Validate {
		private TextView textView;
		private int resMsgId;
		private Pattern pattern;
		private boolean validationFailed;
	}
	
	private Context context;
	private List<Validate> validateItems;
	
	public InputValidator(Context context) {
		this.context = context;
	}
	
	private void addItem(TextView textView, int resMsgId, Pattern pattern) {
		addItem(textView, resMsgId, pattern, false);
	}
	
	private void addItem(TextView textView, int resMsgId, Pattern pattern, boolean failed) {
		if (validateItems == null) {
			validateItems = new ArrayList<Validate>();
		}
		Validate v = new Validate();
		v.textView = textView;
		v.resMsgId = resMsgId;
		v.pattern = pattern;
		v.validationFailed = failed;
		validateItems.add(v);
	}
	
	public InputValidator isValidInputText(TextView value, int resMsgId) {
		addItem(value, resMsgId, null);
		return this;
	}
	
	public InputValidator isValidInputText(TextView value, int resMsgId, Pattern pattern) {
		addItem(value, resMsgId, pattern);
		return this;
	}
	
	public InputValidator isValidInputEmail(TextView email, int resMsgId) {
		addItem(email, resMsgId, Patterns.EMAIL_ADDRESS);
		return this;
	}
	
	public InputValidator isEqual(TextView a, TextView b, int resMsgId) {
		if (!TextUtils.equals(a.getText(), b.getText())) {
			addItem(a, resMsgId, null, true);
		}
		return this;
	}
	
	public InputValidator isMinLength(TextView value, int minLength, int resMsgId) {
		if (value.getText().length() < minLength) {
			addItem(value, resMsgId, null, true);
		}
		// Clears any error on the field whether or not the length check failed.
		value.setError(null);
		return this;
	}
	
	public boolean validate() {
		boolean isValid = true;
		Validate badValidation = null;
		
		for (Validate v : validateItems) {
			badValidation = v;
			CharSequence text = v.textView.getText();
			// A rule fails if it is flagged, if the text is empty or only whitespace, or if a
			// pattern is set and the whole untrimmed text does not match it. So every rule, even
			// one without a pattern, also requires non-blank text, and a trailing space makes an
			// email rule fail.
			if (v.validationFailed
				|| TextUtils.isEmpty(text)
				|| TextUtils.isEmpty(text.toString().trim())
				|| v.pattern != null && !v.pattern.matcher(v.textView.getText()).matches()) {
				isValid = false;
				break;
			}
			// With rules A, B and C where B fails, A's error is cleared, B gets the message and
			// focus, and C is not examined.
			badValidation.textView.setError(null);
		}
		
		if (!isValid) {
			badValidation.textView.setError(context.getText(badValidation.resMsgId));
			badValidation.textView.requestFocus();
		}
		return isValid;
	}
}
