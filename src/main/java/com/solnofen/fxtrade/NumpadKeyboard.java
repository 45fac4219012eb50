/*
 * Turns its key presses into input for whichever view has focus in an activity. attachToActivity
 * loads the numpad_keyboard layout, and setupKeyboard gives the last key a themed down icon and
 * installs a listener. That listener sends key codes as ACTION_DOWN events and writes text over
 * the focused TextView's selection. A swipe down hides the keyboard through animateVisibility,
 * which fades backgroundView and switches this view's visibility and enabled state. backgroundView
 * and hostActivity must be set before animateVisibility runs.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.List;

import unnamed.ContextColors;
import unnamed.ThemeColors;

/**
 * Numeric keyboard view that forwards its input to the focused view of an activity
 * and animates its own visibility.
 * {@link #attachToActivity(Activity)} sets the keyboard up.
 */
public class NumpadKeyboard extends KeyboardView {
  /**
   * The view that is animated. Its background switches between the keyboard drawable and a
   * translucent night color.
   */
  public View backgroundView;
  /**
   * Used only to load the fade animations. attachToActivity does not set it.
   */
  public Activity hostActivity;

  public NumpadKeyboard(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Attaches the numeric keyboard layout to the given activity.
   */
  public void attachToActivity(final Activity activity) {
    Keyboard kb = new Keyboard(activity, R.xml.numpad_keyboard);
    setupKeyboard(activity, kb);
  }

  /**
   * Sets the keyboard and forwards key input to the activity.
   */
  public final void setupKeyboard(final Activity activity, Keyboard keyboard) {
    final List<Keyboard.Key> keys = keyboard.getKeys();
    // The layout must have at least one key. The last key gets the down icon.
    final Keyboard.Key lastKey = keys.get(keys.size() - 1);

    lastKey.icon = ThemeColors.getDrawable(getContext(), R.attr.ckDownIconDrawable);

    setKeyboard(keyboard);
    setOnKeyboardActionListener(new OnKeyboardActionListener() {
      @Override
      public void onKey(int primaryCode, int[] keyCodes) {
        // Only a down event is dispatched, with no matching up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, primaryCode));
      }

      @Override
      public void onPress(int primaryCode) {

      }

      @Override
      public void onRelease(int primaryCode) {

      }

      @Override
      public void onText(CharSequence text) {
        View focused = activity.getCurrentFocus();
        if (focused instanceof TextView) {
          TextView edittext = (TextView) focused;

          if (edittext.isEnabled()) {
            Editable editable = edittext.getEditableText();
            int start = edittext.getSelectionStart();
            int end = edittext.getSelectionEnd();

            // min and max handle a selection made backwards. With no selection both ends are the
            // cursor, so the text is inserted there.
            editable.replace(Math.min(start, end), Math.max(start, end), text);
          }
        }
      }

      @Override
      public void swipeDown() {
        animateVisibility(View.GONE);
      }

      @Override
      public void swipeLeft() {

      }

      @Override
      public void swipeRight() {

      }

      @Override
      public void swipeUp() {

      }
    });
  }

  /**
   * Animates the keyboard to the given visibility.
   *
   * @return whether the visibility was different and an animation was started
   */
  public Boolean animateVisibility(final int visibility) {
    // Returns false without animating when the view is already at the target. A target other than
    // VISIBLE or GONE returns true without animating.
    if (getVisibility() == visibility) {
      return false;
    }

    if (View.VISIBLE == visibility) {
      Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_in);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // The view is shown and enabled at the start, so the fade-in is visible.
          setVisibility(View.VISIBLE);
          setEnabled(true);
          getBackgroundView().setBackgroundResource(R.drawable.keyboard_background);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          NumpadKeyboard.this.clearAnimation();
        }
      });

      backgroundView.startAnimation(anim);
    } else if (View.GONE == visibility) {
      Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_out);

      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          NumpadKeyboard.this.clearAnimation();
          // The view is hidden only after the fade-out ends, so the fade can be seen.
          setVisibility(View.GONE);
          setEnabled(false);
          getBackgroundView().setBackgroundColor(ContextColors.getColor(getContext(), R.color.night_transparent));
        }
      });

      backgroundView.startAnimation(anim);
    }

    return true;
  }

  private View getBackgroundView() {
    return backgroundView;
  }
}
