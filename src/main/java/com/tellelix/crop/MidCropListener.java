/*
 * Crop outcome callback; the crop code reports "success", "error" or "cancel" through MidListener.
 */
package com.tellelix.crop;

public interface MidCropListener {
	/*
	*  回调
	* */
	void OnResultListener(String result);
}
