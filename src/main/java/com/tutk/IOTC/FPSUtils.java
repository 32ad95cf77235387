/*
 * Declares an empty public class with no fields or methods.
 */
package com.tutk.IOTC;

public class FPSUtils {
}
