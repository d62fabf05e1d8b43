/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.base.filter;

public class GlobalInterceptor {
}
