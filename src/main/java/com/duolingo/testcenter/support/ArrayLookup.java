/*
 * Maps an index through mapIndex, then reads the array, yielding 0 when the mapped index is past
 * its end.
 */
package com.duolingo.testcenter.support;

public abstract class ArrayLookup extends IntLookup {
  int[] values;

  public ArrayLookup(int[] values) {
    this.values = values;
  }

  abstract int mapIndex(int i);

  @Override
  int lookup(int i) {
    int idx = mapIndex(i);
    return idx < values.length ? values[idx] : 0;
  }
}
