package com.valleno.pn;

/**
 * This class represents a reconnection thread used to automatically reconnect when the
 * connection to the Jabber server is lost.
 */
public class ReconnectionThread extends Thread {

    private final XmppManager xmppManager;

    /**
     * Package-private, so only code in this package can create the thread.
     */
    ReconnectionThread(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    /**
     * Waits a fixed amount of time before each reconnect attempt and keeps
     * trying until the thread is interrupted.
     */
    @Override
    public void run() {
        try {
            // The reconnection loop only terminates when the thread is interrupted.
            while (!isInterrupted()) {
            	//每隔两秒和服务器尝试连接一次
                Thread.sleep(2000);
                // Attempts repeat every 2 s whatever the outcome. A runtime exception from
                // connect() ends the thread, because only InterruptedException is caught.
                xmppManager.connect();
            }
        }
        catch (InterruptedException e) {
            // Interruption ends the reconnection loop.
        }
    }


}
