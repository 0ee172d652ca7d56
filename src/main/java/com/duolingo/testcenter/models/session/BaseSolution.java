package com.duolingo.testcenter.models.session;

/**
 * The answer to one challenge, sent to the server.
 */
public abstract class BaseSolution {
}
