/*
 * Countdown display that shows days, hours, minutes and seconds as two separate digit views each.
 * It is driven by a Handler tick once per second. start posts a runnable that lowers timeSeconds
 * by one, down to no less than zero, and then calls updateDigits. updateDigits splits the count
 * into units and animates only the digit views whose text changed. animateDigit slides the old
 * digit down and out, swaps the text, and slides the new digit in from above. The runnable keeps
 * reposting itself until stop removes it.
 */
package com.bramevik.inshop.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidineh.instafollowerplus.R;

import util.ViewUtils;

public class CustomViewTimer extends LinearLayout {

    private TextView daysTensView, daysOnesView;
    private TextView hoursTensView, hoursOnesView;
    private TextView minutesTensView, minutesOnesView;
    private TextView secondsTensView, secondsOnesView;

    /**
     * Created with the looper of the thread that constructs the view, which is where the ticks
     * run.
     */
    private final Handler handler = new Handler();
    /**
     * Remaining seconds, set through setInitialTime and never taken below zero.
     */
    private long timeSeconds = 0; // Time in seconds

    private Runnable tickRunnable;

    public CustomViewTimer( @NonNull Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        inflate(context, R.layout.custom_view_timer, this);

        daysTensView = findViewById(R.id.txtDays1);
        daysOnesView = findViewById(R.id.txtDays2);
        hoursTensView = findViewById(R.id.txtHours1);
        hoursOnesView = findViewById(R.id.txtHours2);
        minutesTensView = findViewById(R.id.txtMinutes1);
        minutesOnesView = findViewById(R.id.txtMinutes2);
        secondsTensView = findViewById(R.id.txtSeconds1);
        secondsOnesView = findViewById(R.id.txtSeconds2);
        TextView txtDaysTitle = findViewById(R.id.txtDaysTitle);
        TextView txtHoursTitle = findViewById(R.id.txtHoursTitle);
        TextView txtMinutesTitle = findViewById(R.id.txtMinutesTitle);
        TextView txtSecondsTitle = findViewById(R.id.txtSecondsTitle);

        ViewUtils.applyTextSize(txtDaysTitle, 14);
        ViewUtils.applyTextSize(txtHoursTitle, 14);
        ViewUtils.applyTextSize(txtMinutesTitle, 14);
        ViewUtils.applyTextSize(txtSecondsTitle, 14);
        // Digit views get size 20, while the titles above keep size 14.
        setTextSize(20);
    }

    private void updateDigits() {
        // For example, 90061 seconds gives 1 day (86400), then 3661 % ... leaves 1 hour, 61 % 3600
        // / 60 gives 1 minute, and 1 second remains.
        long days = timeSeconds / (24 * 60 * 60);
        long hours = (timeSeconds % (24 * 60 * 60)) / (60 * 60);
        long minutes = (timeSeconds % (60 * 60)) / 60;
        long seconds = timeSeconds % 60;

        String twoDigits="";

        String strDays = String.valueOf(days);
        // Padding to two characters keeps both day places filled for values below 10; from 100
        // days on, the tens place holds every digit but the last.
        if (days < 10) {
            strDays = "0" + days;
        }
        String daysTens = strDays.substring(0, strDays.length() - 1);
        String daysOnes = strDays.substring(strDays.length() - 1);
        // Comparing against the shown text means only the places that changed are animated on a
        // tick.
        if (!daysTens.equals(daysTensView.getText().toString())) {
            animateDigit(daysTensView, daysTens);
        }
        if (!daysOnes.equals(daysOnesView.getText().toString())) {
            animateDigit(daysOnesView, daysOnes);
        }

        // Hours, minutes and seconds are always below 100, so after zero-padding each string has
        // exactly two characters, and charAt(0) and charAt(1) are the tens and ones digits.
        twoDigits=String.valueOf(hours);
        if (hours < 10) {
            twoDigits = "0" + hours;
        }
        if (!String.valueOf(twoDigits.charAt(0)).equals(hoursTensView.getText().toString())) {
            animateDigit(hoursTensView, String.valueOf(twoDigits.charAt(0)));
        }
        if (!String.valueOf(twoDigits.charAt(1)).equals(hoursOnesView.getText().toString())) {
            animateDigit(hoursOnesView, String.valueOf(twoDigits.charAt(1)));
        }

        twoDigits=String.valueOf(minutes);
        if (minutes < 10) {
            twoDigits = "0" + minutes;
        }
        if (!String.valueOf(twoDigits.charAt(0)).equals(minutesTensView.getText().toString())) {
            animateDigit(minutesTensView, String.valueOf(twoDigits.charAt(0)));
        }
        if (!String.valueOf(twoDigits.charAt(1)).equals(minutesOnesView.getText().toString())) {
            animateDigit(minutesOnesView, String.valueOf(twoDigits.charAt(1)));
        }

        twoDigits=String.valueOf(seconds);
        if (seconds < 10) {
            twoDigits = "0" + seconds;
        }
        if (!String.valueOf(twoDigits.charAt(0)).equals(secondsTensView.getText().toString())) {
            animateDigit(secondsTensView, String.valueOf(twoDigits.charAt(0)));
        }
        if (!String.valueOf(twoDigits.charAt(1)).equals(secondsOnesView.getText().toString())) {
            animateDigit(secondsOnesView, String.valueOf(twoDigits.charAt(1)));
        }

    }

    private void animateDigit( TextView digitView,final String text) {
        if (!digitView.getText().toString().equals(text)) {
            // The digit slides down by its own height over 150 ms. When that ends, the text is
            // swapped, the digit is moved one height above, and it slides back to 0 over another
            // 150 ms.
            ObjectAnimator moveOut = ObjectAnimator.ofFloat(digitView, "translationY", 0, digitView.getHeight());
            moveOut.setDuration(150);
            moveOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd( Animator animation) {
                    // The new text is set only after the slide-out ends, so the old digit stays
                    // visible while it leaves.
                    digitView.setText(text);
                    digitView.setTranslationY(-digitView.getHeight());

                    ObjectAnimator moveIn = ObjectAnimator.ofFloat(digitView, "translationY", -digitView.getHeight(), 0);
                    moveIn.setDuration(150);
                    moveIn.start();
                }
            });
            moveOut.start();
        }
    }

    public void start() {
        // Each run reposts itself after 1000 ms until stop removes the callback, and the first
        // tick runs immediately. A runnable of an earlier start is removed first.
        stop();
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // The count is lowered before the first display, so after setInitialTime(10) the
                // first tick shows 9. At zero the ticks keep running and show all zeros.
                if (timeSeconds > 0) {
                    timeSeconds--;
                }
                updateDigits();
                handler.postDelayed(this,1000);
            }
        };

        // The first tick is posted right away instead of after one second.
        handler.post(tickRunnable);
    }

    public void stop() {
        // Removes only the runnable of the latest start; the current count is kept, so calling
        // start again resumes from it.
        handler.removeCallbacks(tickRunnable);
    }

    public void setInitialTime(long seconds) {
        // The display is not refreshed here; the new time appears on the next tick.
        this.timeSeconds = seconds;
    }

    public void setTextSize(float textSize){
        ViewUtils.applyTextSize(daysTensView,textSize);
        ViewUtils.applyTextSize(daysOnesView,textSize);
        ViewUtils.applyTextSize(hoursTensView,textSize);
        ViewUtils.applyTextSize(hoursOnesView,textSize);
        ViewUtils.applyTextSize(minutesTensView,textSize);
        ViewUtils.applyTextSize(minutesOnesView,textSize);
        ViewUtils.applyTextSize(secondsTensView,textSize);
        ViewUtils.applyTextSize(secondsOnesView,textSize);
    }

    public CustomViewTimer( @NonNull Context context) {
        super(context);
        initViews(context);
    }
}
