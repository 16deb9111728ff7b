/*
 * Lets a grid adapter move items, allow or refuse a move for each position, and report its column
 * count.
 */
package com.velsatro.vmobile.util.dynamicgrid;

public interface DynamicGridAdapterInterface {
	void reorderItems(int originalPosition, int newPosition);

	boolean canReorder(int position);

	int getColumnCount();
}
