/*
 * Abstract int-to-int mapping; lookup is package-private, so implementations live in this package.
 */
package com.duolingo.testcenter.support;

public abstract class IntLookup {
  abstract int lookup(int i);
}
