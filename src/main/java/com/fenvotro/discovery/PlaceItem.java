package com.fenvotro.discovery;

/**
 * A place of the location lists. Type 1 is the row that offers to create the place typed in
 * keyword.
 */
public class PlaceItem {
	public String name = null;
	public String address = null;
	public String keyword = null;
	public int type = 0;
	public int distance = 0;
}
