/*
 * Opens the card-style dialog (isNeedInitPage false) or agrees at once, skipping the config init
 * and the cache flag.
 */
package com.tellelix.protocol;

import android.content.Context;

public class DefaultMidProtocol extends BaseMidProtocol {

	@Override
	public void hasAgreeProtocol(Context context) {
		showAgreementDialog(context,false);
	}

}
