package com.ellavik;

/**
 * This interface exposes the purchase options.
 */
public interface PurchaseItem
{
	/**
	 * Gets the purchase option id.
	 */
	public int getItemId();

	/**
	 * Gets whether the item is selected.
	 */
	public boolean isSelected();

	/**
	 * Gets item price.
	 */
	public String getItemPrice();

	/**
	 * Gets item description.
	 */
	public String getItemDescription();
}
