/*
 * Counts down whole seconds on a Handler bound to the creating thread. It reports each tick and
 * the finish to an optional listener, and can also drive a "Next refresh" label and a spinner. One
 * Runnable, built in initCountdownTimer, performs each tick and reposts itself every 1000 ms until
 * the count drops below 1. startCountdown, stopCountdown and expediteCountdown share the countdown
 * field and that Runnable without synchronization, so they belong on the handler's thread.
 */
package com.valsatia.fruittracker.utils;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class FTCountdownTimer {
    // Both views are null with the short constructor, and every use of them is null-checked.
    private TextView nextRefreshLabel;
    private ProgressBar loadingSpinner;

    private Handler countdownHandler;
    private Runnable countdownTick;
    private FTCountdownTimerListener listener;
    private int tickInterval, countdown;

    public FTCountdownTimer(int tickInterval, FTCountdownTimerListener listener) {
        this.tickInterval = tickInterval;
        this.countdown = tickInterval;
        this.listener = listener;

        initCountdownTimer();
    }

    public FTCountdownTimer(int tickInterval, TextView nextRefreshLabel, ProgressBar loadingSpinner, FTCountdownTimerListener listener) {
        this.tickInterval = tickInterval;
        this.countdown = tickInterval;
        this.listener = listener;
        this.nextRefreshLabel = nextRefreshLabel;
        this.loadingSpinner = loadingSpinner;

        initCountdownTimer();
    }

    private void initCountdownTimer() {
        // new Handler() binds to the current thread's Looper, so the timer has to be built on a
        // thread that has one.
        this.countdownHandler = new Handler();
        this.countdownTick = new Runnable() {
            @Override
            public void run() {
                // The count drops before it is reported, so the call from startCountdown already
                // reports tickInterval minus 1. With tickInterval 5, ticks report 4 at once, then
                // 3, 2 and 1 a second apart, and 0 after about 4 s fires onTimerFinish. With
                // tickInterval 1, the finish happens synchronously inside startCountdown.
                countdown--;
                updateRefreshLabel();
                if (listener != null)
                    listener.onTimerTick(countdown);
                if (countdown < 1) {
                    stopCountdown(false);
                    if (listener != null)
                        listener.onTimerFinish();
                    // This runs after onTimerFinish, so the spinner ends up visible even if the
                    // listener restarted the countdown from that callback.
                    animateRefresh(true);
                } else {
                    countdownHandler.postDelayed(countdownTick, 1000);
                }
            }
        };
    }

    public void startCountdown() {
        if (nextRefreshLabel != null)
            nextRefreshLabel.setVisibility(View.VISIBLE);
        // Removing any pending tick first means a restart never leaves two chains posting ticks.
        stopCountdown(false);
        countdown = tickInterval;
        countdownTick.run();
    }

    // Passing true also drops the listener, so later runs still update the label but raise no
    // callbacks.
    public void stopCountdown(boolean invalidate) {
        animateRefresh(false);
        countdownHandler.removeCallbacks(countdownTick);
        if (invalidate)
            listener = null;
    }

    public void expediteCountdown(int newSecondsRemaining) {
        // Only shortens the count: with 30 left, expediteCountdown(5) sets 5, while 40 changes
        // nothing. The already scheduled tick still fires on time and reports 4.
        if (countdown > newSecondsRemaining) {
            countdown = newSecondsRemaining;
            // The label refresh sits inside the listener check, so without a listener the label
            // keeps the old number until the next tick.
            if (listener != null) {
                listener.onTimerTick(countdown);
                updateRefreshLabel();
            }
        }
    }

    public void updateRefreshLabel() {
        if (nextRefreshLabel != null)
            nextRefreshLabel.setText("Next refresh in " + countdown + " seconds...");
    }

    public void animateRefresh(boolean refreshing) {
        if (loadingSpinner != null)
            loadingSpinner.setVisibility(refreshing? View.VISIBLE: View.INVISIBLE);
    }

    public TextView getNextRefreshLabel() { return nextRefreshLabel; }

    public void setNextRefreshLabel(TextView nextRefreshLabel) { this.nextRefreshLabel = nextRefreshLabel; }

    public ProgressBar getLoadingSpinner() { return loadingSpinner; }

    public void setLoadingSpinner(ProgressBar loadingSpinner) { this.loadingSpinner = loadingSpinner; }
}
