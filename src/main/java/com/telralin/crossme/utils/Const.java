/*
 * Mutable static screen dimensions shared program-wide; TutorialScene reads screenMax.
 */
package com.telralin.crossme.utils;

public class Const {
	public static int screenWidth;
	public static int screenHeight;
	public static int screenMax;
	public static int screenMin;
	public static int screenSize;
}
