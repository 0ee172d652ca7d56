package com.duolingo.testcenter.login.plus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * A {@link Handler} that performs callbacks on the UI thread. Message 1 hands the connected
 * client to a host activity that implements {@link PlusClientListener}.
 */
final class PlusHandler extends Handler {
    final PlusBaseFragment owner;

    public PlusHandler(PlusBaseFragment owner) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent
        // the message.
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Delivery needs both a connected client and a host activity implementing
            // PlusClientListener; otherwise the message is ignored. A null activity fails the
            // instanceof check.
            case 1: {
                final FragmentActivity activity = owner.getActivity();
                if (owner.plusClient.isConnected() && activity instanceof PlusClientListener) {
                    ((PlusClientListener)activity).onPlusClientReady(owner.plusClient);
                }
                break;
            }
            default:
                break;
        }
    }
}
