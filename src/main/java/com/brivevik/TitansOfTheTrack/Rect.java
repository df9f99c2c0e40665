/*
 * Tests whether a point lies strictly inside a rectangle; points on an edge count as outside.
 */
package com.brivevik.TitansOfTheTrack;

public class Rect
{
	public static boolean isPointInRect(float x, float y, int rx, int ry, int rw, int rh)
	{
		return (x > rx) && (x < rx + rw) && (y > ry) && (y < ry + rh);
	}
}
