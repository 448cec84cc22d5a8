/*
 * Keeps the index of the shown pager page in one static field that every screen shares.
 */
package com.jalvedex.minemap;

/**
 * The page of MenuFragment's pager that is shown; MyPageAdapter reads it.
 */
public class PageFragment {
	public static int Page = 0;
}
