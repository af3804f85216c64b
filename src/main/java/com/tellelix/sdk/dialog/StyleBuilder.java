package com.tellelix.sdk.dialog;

public interface StyleBuilder {
	public StyleBuilder setResId(int id);
	public StyleBuilder putDouble(String key, double value);
}
