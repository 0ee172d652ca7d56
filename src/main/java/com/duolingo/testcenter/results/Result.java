/*
 * Base for result types, carrying an optional throwable in a public error field.
 */
package com.duolingo.testcenter.results;

public abstract class Result {
  public Throwable error;
}
