package app.ui.sorting;

public class IntPair {
	public int second;
	public int first;
	
	/**
	 * Parameter s becomes first and f becomes second.
	 */
	public IntPair(int s, int f) {
		second = f;
		first = s;
	}
}
