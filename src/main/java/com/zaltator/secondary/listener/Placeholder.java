/*
 * Declares an empty public class with no fields or methods.
 */
package com.zaltator.secondary.listener;

public class Placeholder {
}
