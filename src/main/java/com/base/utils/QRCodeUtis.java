/*
 * Declares an empty utility class with no fields or methods.
 */
package com.base.utils;

public class QRCodeUtis {
}
