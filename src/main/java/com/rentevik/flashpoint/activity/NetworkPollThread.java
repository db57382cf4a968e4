/*
 * Background loop for MainActivity that sleeps REFRESH_TIMER milliseconds and then posts a check
 * to the UI thread. When online it hides mItems and fetches messages; when offline it shows mItems
 * titled "Offline". Interrupting the thread, including during the sleep, ends the loop.
 */
package com.rentevik.flashpoint.activity;

class NetworkPollThread extends Thread {

    final MainActivity mainActivity;

    NetworkPollThread(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Thread.sleep(MainActivity.REFRESH_TIMER);

                // UI objects are touched only inside runOnUiThread, never on this background
                // thread.
                mainActivity.runOnUiThread(() -> {
                    if (mainActivity.haveNetworkConnection()) {
                        mainActivity.mItems.setVisible(false);
                        mainActivity.getMessages();
                    } else {
                        mainActivity.mItems.setVisible(true);
                        mainActivity.mItems.setTitle("Offline");
                    }
                });
            }


        } catch (InterruptedException e) {
        }
    }

}
