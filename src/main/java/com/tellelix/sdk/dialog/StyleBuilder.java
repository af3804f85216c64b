/*
 * Chained setters for pay types and for a product's name and price.
 */
package com.tellelix.sdk.dialog;

public interface StyleBuilder {
	public StyleBuilder setPayTypes(int payTypes);
	public StyleBuilder setProduct(String productName, double price);
}
