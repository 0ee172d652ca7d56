/*
 * Calls the held listener's onComplete when run, signalling that the first frame was written.
 */
package com.duolingo.testcenter.video;

class FirstFrameNotifier implements Runnable {
  final ListenerNotifier holder;

  FirstFrameNotifier(ListenerNotifier holder){
    this.holder = holder;
  }

  @Override
  public void run() {
    holder.listener.onComplete();
  }
}
