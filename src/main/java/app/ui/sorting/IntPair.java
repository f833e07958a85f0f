/*
 * Pair of ints; the constructor sets each to its same-named argument.
 */
package app.ui.sorting;

public class IntPair {
	public int second;
	public int first;
	
	public IntPair(int first, int second) {
		this.second = second;
		this.first = first;
	}
}
