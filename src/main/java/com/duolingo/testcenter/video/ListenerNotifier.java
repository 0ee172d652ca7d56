/*
 * Pairs an encoder callback with a Handler and posts error and first-frame runnables to that
 * handler, so callbacks run on the handler's thread; if either is null, notifications are silently
 * dropped.
 */
package com.duolingo.testcenter.video;

import android.os.Handler;

class ListenerNotifier {
  final EncoderCallback listener;
  private final Handler handler;

  public ListenerNotifier(EncoderCallback listener, Handler handler){
    this.listener = listener;
    this.handler = handler;
  }

  public void notifyError(Throwable e){
    if(handler != null && listener != null){
      handler.post(new ErrorNotifier(this, e));
    }
  }

  public void notifyFirstFrame(){
    if(handler != null && listener != null) {
      handler.post(new FirstFrameNotifier(this));
    }
  }
}
