/*
 * UI hooks that UnderAgeLimit calls to show messages, prompt registration or cancel.
 */
package com.tellelix.sdk.underage;

public interface UnderAgeCallback {
	
	public void showMessage(String message);
	
	public void showRegisterPrompt(String message);
	
	public void onCancel();
	
}
