/*
 * Starts the selected tab's icon animation when the button's slide animation ends. It does this
 * only if the icon is an AnimatedVectorDrawable and logs any other icon type. Exceptions thrown
 * while looking up or starting the icon go to ErrorLogger instead of propagating. The start,
 * cancel and repeat callbacks do nothing.
 */
package com.bramevik.inshop.BottomNavBar;

import android.animation.Animator;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import util.ErrorLogger;

/**
 * this will play animation for icon on Animator end
 */
class IconAnimationListener implements Animator.AnimatorListener {
    final BottomNavBar navBar;
    final int menuIndex;
    IconAnimationListener(BottomNavBar navBar, int menuIndex) {
        this.navBar = navBar;
        this.menuIndex = menuIndex;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
      try {
          // Reads the icon through BottomNavBar's package-private navView at the index captured
          // when the animation was created.
          Drawable icon = navBar.navView.getMenu().getItem(menuIndex).getIcon();
            if (icon instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) icon;
                drawable.start();
            } else {
                Log.e(BottomNavBar.TAG, "Icon is not AnimatedVectorDrawable");
            }
        }catch (Exception e){
          ErrorLogger.logError(e);
      }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
