/*
 * A floating action button that the user can drag anywhere and that still counts a tap as a click.
 * The button listens to its own touches: a down records how far the button sits from the finger,
 * each move places the button at the finger plus that offset, and an up with no move in between
 * performs a click. setCustomVisibility slides the button down or back with an animation.
 */
package com.bramevik.inshop.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FloatingActionButtonMovable extends FloatingActionButton implements View.OnTouchListener {

    /**
     * Offsets from the finger's screen position to the view's position, recorded on each down
     * event.
     */
    private float touchOffsetX, touchOffsetY;
    /**
     * The last action handled, used on up to tell a tap from a drag.
     */
    private int lastAction;

    public FloatingActionButtonMovable(Context context) {
        super(context);
        initTouchListener();
    }

    public FloatingActionButtonMovable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public FloatingActionButtonMovable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    private void initTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example: with the view at x 100 and the finger at raw x 250, the offset is -150;
                // a move to raw x 300 then places the view at 150.
                touchOffsetX = view.getX() - motionEvent.getRawX();
                touchOffsetY = view.getY() - motionEvent.getRawY();
                lastAction = MotionEvent.ACTION_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                view.setY(motionEvent.getRawY() + touchOffsetY);
                view.setX(motionEvent.getRawX() + touchOffsetX);
                lastAction = MotionEvent.ACTION_MOVE;
                break;
            case MotionEvent.ACTION_UP:
                // Any move since the down turns the gesture into a drag, so only an untouched
                // down-then-up reaches performClick.
                if (lastAction == MotionEvent.ACTION_DOWN) {
                    return performClick();
                }
                break;
            default:
                // Other actions, such as cancel, are not consumed.
                return false;
        }
        return true;
    }

    /**
     * Only translation is animated; visibility itself is not changed, so the button stays laid out
     * but moves 300 pixels down, over 500 ms, for any value other than VISIBLE.
     */
    public void setCustomVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            animate().translationY(0)
                    .setDuration(500)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        } else {
            animate().translationY(300)
                    .setDuration(500)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }
    }
}
