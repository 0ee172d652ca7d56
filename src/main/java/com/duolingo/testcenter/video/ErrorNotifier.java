/*
 * Delivers one error to the listener held by a ListenerNotifier, calling onError on whichever
 * thread runs the posted task.
 */
package com.duolingo.testcenter.video;

class ErrorNotifier implements Runnable {
  final ListenerNotifier holder;
  final Throwable error;

  ErrorNotifier(ListenerNotifier holder, Throwable error){
    this.holder = holder;
    this.error = error;
  }

  @Override
  public void run() {
    holder.listener.onError(error);
  }
}
