/*
 * Declares a final class with no members, so it cannot be subclassed.
 */
package com.duolingo.testcenter;

public final class EmptyHolder {
}
