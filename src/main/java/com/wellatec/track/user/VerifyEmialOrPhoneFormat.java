/*
 * Holds one regex string matching eleven digits: 1, then 3, 5, 7 or 8, then nine digits.
 */
package com.wellatec.track.user;

public class VerifyEmialOrPhoneFormat
{
	/**
	 * Example: 13512345678 matches, while 12512345678 fails on its second digit.
	 */
	public static String mVerifyEmialOrPhoneFormat = "[1][3578]\\d{9}";
}
