/*
 * A swipeable quote panel that tracks which of four display states it is in and moves between them
 * on vertical swipes, back presses and restored state. Touches from interception, the view's own
 * touch handling and handleTouch all go through processTouch, which compares the down and up
 * positions and then calls expandPanel, collapsePanel, showPanelFragment or removePanelFragment
 * depending on the current state. Expanding and collapsing resize the parent
 * GridAndDrawerContainer and run a translation through slideGrid, while slidePanel moves the
 * header view; both build on animateTranslation. The showing state and a pending state survive
 * recreation through SavedState, and applyPendingShowing replays the pending state once. Fragment
 * and animation methods need the activity field to be set.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solnofen.fxtrade.news.NewsArticleFragment;
import unnamed.PanelFragment;

public class QuotePanelSwipeRelativeLayout extends RelativeLayout {
  /**
   * Display states: NONE and FIRST are the collapsed and expanded grid, SECOND is set once the
   * panel has slid in and swipes then remove the panel fragment, and OFFSET is the state
   * expandPanel and collapsePanel choose when called with inStartWorkspace set.
   */
  public enum Showing
  {
    NONE,
    FIRST,
    SECOND,
    OFFSET,
  }

  /**
   * Recorded on ACTION_DOWN and compared with touchUpY on ACTION_UP or ACTION_CANCEL to tell a
   * swipe's direction and length.
   */
  public float touchDownY;
  public float touchUpY;
  public GridAndDrawerContainer gridAndDrawerContainer;
  public FragmentActivity activity;

  /**
   * Starts as FIRST, so the first upward swipe or back press collapses the grid rather than
   * expanding it.
   */
  public Showing showing = Showing.FIRST;
  public Showing pendingShowing = Showing.FIRST;

  /**
   * Posted to the UI thread when the header animates in and when SECOND is restored; it sets the
   * bottom margin from a dimension resource and makes the swipe header visible again.
   */
  public final Runnable showPanelRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      Runnable onAnimationEndRunnable = new Runnable()
      {
        @Override
        public void run()
        {
          if (showing == Showing.SECOND)
          {
            removePanelFragment();
          }
        }
      };

      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
      layoutParams.bottomMargin = (int) getResources().getDimension(2131165521);
      setLayoutParams(layoutParams);

      findViewById(R.id.quotePanelSwipeHeaderRelativeLayout).setVisibility(VISIBLE);
    }
  };

  public QuotePanelSwipeRelativeLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    if (context instanceof Activity)
    {
      // Only set when the context is an Activity, and the cast throws if that Activity is not a
      // FragmentActivity; later methods use activity without a null check.
      activity = (FragmentActivity) context;
    }
  }

  private GridAndDrawerContainer getGridAndDrawerContainer()
  {
    if (gridAndDrawerContainer == null)
    {
      // Looked up lazily and cached, so the parent must already be attached and must be a
      // GridAndDrawerContainer, or the cast throws.
      gridAndDrawerContainer = (GridAndDrawerContainer) getParent();
    }
    return gridAndDrawerContainer;
  }

  /**
   * Animating in runs from translate to 0 and fires onAnimationStart straight away; animating out
   * runs from 0 to translate and posts onAnimationEnd after the animation finishes. Only one of
   * the two runnables is used per call.
   */
  public final void animateTranslation(boolean animateIn, int translate, final Runnable onAnimationEnd, final Runnable onAnimationStart, final View view)
  {
    final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, animateIn ? translate : 0, animateIn ? 0 : translate);
    translateAnimation.setDuration(300);
    if (animateIn)
    {
      activity.runOnUiThread(onAnimationStart);
    }
    else
    {
      translateAnimation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
          // Intentionally blank
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
          //Intentionally blank
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
          // Posted rather than run directly, so the end work happens after the animation callback
          // has returned.
          new Handler().post(onAnimationEnd);
        }
      });
    }
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        view.startAnimation(translateAnimation);
      }
    });
  }

  public final void slidePanel(boolean animateIn, final boolean updateHeaders, Resources resources)
  {
    final int titleBarHeight = (int) resources.getDimension(R.dimen.active_title_bar_height);
    final int footerLayoutHeight = (int) resources.getDimension(2131166426);
    final int quotePanelHeight = findViewById(R.id.quotePanelLayout).getHeight();
    // Example: title bar 50, footer 40 and panel 300 give 50 - 340 = -290.
    final int visibleQuotePanelHeight = 0 - (quotePanelHeight + footerLayoutHeight) + titleBarHeight;
    final int tableDisplayHeight = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    // Simplifies to -display + panel - titleBar; with a 1920 display and the numbers above, -1920
    // - 40 + 290 = -1670.
    final int translationY = -tableDisplayHeight - footerLayoutHeight - visibleQuotePanelHeight;

    final Runnable onAnimationEndRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        findViewById(R.id.quotePanelSwipeHeaderRelativeLayout).setVisibility(INVISIBLE);
        if (updateHeaders)
        {
          // Collapsing only happens when updateHeaders is set, so resetToFirst can hide the header
          // without changing the grid state.
          collapsePanel(false);
        }
      }
    };

    animateTranslation(animateIn, translationY, onAnimationEndRunnable, showPanelRunnable, findViewById(R.id.quotePanelSwipeHeaderRelativeLayout));
  }

  /**
   * Sets the top padding and reassigns the same layout params so the view requests a new layout
   * with them.
   */
  public final Runnable topPaddingRunnable(final int topPadding)
  {
    return new Runnable()
    {
      @Override
      public void run()
      {
        setPadding(0, topPadding, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        setLayoutParams(layoutParams);
      }
    };
  }

  public final void slideGrid(boolean invokedByUser, Resources resources, boolean animateOffset)
  {
    // Only a user-started, non-offset slide animates in; every other call animates out and applies
    // its padding runnable after the animation ends.
    boolean animateIn = invokedByUser && !animateOffset;
    final int topPadding = animateOffset ? -(int)getResources().getDimension(R.dimen.top_margin_collapsed) : -(int)getResources().getDimension(R.dimen.top_margin_default);
    // The +1 makes the default distance one pixel shorter than the default top margin.
    final int translationY = animateOffset ? -(int) resources.getDimension(2131165288) : -(int) resources.getDimension(R.dimen.top_margin_default) + 1;

    Runnable onAnimationEndRunnable = topPaddingRunnable(0);
    Runnable onAnimationStartRunnable = topPaddingRunnable(topPadding);
    // Because the two runnables are passed in this order, an animate-in resets padding to 0 at the
    // start, and an animate-out sets the negative topPadding when it ends.
    animateTranslation(animateIn, translationY, onAnimationStartRunnable, onAnimationEndRunnable, findViewById(R.id.quotePanelLayout));
  }

  public Showing getQuotePanelStatus()
  {
    return showing;
  }

  public void showPanelFragment()
  {
    // Reuses a fragment already registered under the class-name tag so repeated swipes do not
    // stack duplicates.
    Fragment panelFragment = activity.getSupportFragmentManager().findFragmentByTag(PanelFragment.class.getSimpleName());

    if (panelFragment == null)
    {
      panelFragment = new PanelFragment();
    }

    if (!panelFragment.isAdded())
    {
      FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
      // Added with a tag but no container id, so the fragment is attached without being placed
      // into a view.
      fragmentTransaction.add(panelFragment, PanelFragment.class.getSimpleName());
      fragmentTransaction.commit();
    }
  }

  public void removeFeedItemFragment()
  {
    // Skipped during a configuration change so the article fragment is kept across recreation.
    if (!activity.isChangingConfigurations())
    {
      NewsArticleFragment newsFragment = (NewsArticleFragment) activity.getSupportFragmentManager().findFragmentByTag("SingleFeedItemFragment");
      if (newsFragment != null)
      {
        activity.getSupportFragmentManager().beginTransaction().remove(newsFragment).commit();
      }
    }
  }

  public void removePanelFragment()
  {
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    Fragment panelFragment = activity.getSupportFragmentManager().findFragmentByTag(PanelFragment.class.getSimpleName());

    if (panelFragment == null)
    {
      // Nothing to remove when no panel fragment is registered under its tag.
      return;
    }

    FragmentTransaction removalTransaction = fragmentManager.beginTransaction();
    removalTransaction.remove(panelFragment);
    removalTransaction.commit();
  }

  public boolean handleTouch(MotionEvent event)
  {
    // Passing true makes ACTION_DOWN report the event as handled, unlike the two View callbacks
    // below.
    return processTouch(event, true);
  }

  public final boolean processTouch(MotionEvent event, boolean isBeingHandled)
  {
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        touchDownY = event.getY();
        return isBeingHandled;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        touchUpY = event.getY();
        float delta = touchDownY - touchUpY;
        float threshold = 50.0f;
        // Example: down at 100 and up at 200 gives delta -100, a downward swipe; up at 130 gives
        // -30, which is inside the 50 pixel threshold, so the method returns false.
        if (Math.abs(delta) > threshold)
        {
          // Downward swipe
          if (0 > delta)
          {
            switch (showing)
            {
              case NONE:
                expandPanel(false);
                return true;
              case FIRST:
                showPanelFragment();
                return true;
              // A downward swipe in OFFSET matches no case and falls out to return false.
              case SECOND:
                return true;
            }
          }
          // Upward swipe
          if (0 < delta)
          {
            switch (showing)
            {
              case NONE:
                break;
              case FIRST:
                collapsePanel(false);
                break;
              case SECOND:
                // An upward swipe while SECOND removes the panel fragment but leaves showing
                // unchanged.
                removePanelFragment();
                return true;
              default:
                return false;
            }
            return true;
          }
        }
    }
    return false;
  }

  public void resetToFirst(boolean showSecond)
  {
    getGridAndDrawerContainer().enableScroll();
    // Animates the header out; showSecond is passed as updateHeaders, so it also collapses the
    // grid when the animation ends.
    slidePanel(false, showSecond, activity.getResources());
    showing = Showing.FIRST;
  }

  public void collapsePanel(boolean inStartWorkspace)
  {
    // Collapsing from FIRST leads to NONE, or to OFFSET when inStartWorkspace is set; NONE and
    // SECOND are left alone.
    if (showing == Showing.FIRST || showing == Showing.OFFSET)
    {
      getGridAndDrawerContainer().collapseRates(inStartWorkspace);
      slideGrid(false, activity.getResources(), inStartWorkspace);
      showing = inStartWorkspace ? Showing.OFFSET : Showing.NONE;
    }
  }

  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Reapplies the container's top padding for collapsed states, because the container may have
    // been laid out again while detached.
    if (showing == Showing.NONE)
    {
      getGridAndDrawerContainer().setTopPadding(0);
    }
    else if (showing == Showing.OFFSET)
    {
      getGridAndDrawerContainer().setTopPadding((int) getResources().getDimension(2131165288));
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    super.onInterceptTouchEvent(event);
    // ACTION_DOWN returns false here so children still receive the gesture; only a qualifying
    // swipe on release is intercepted.
    return processTouch(event, false);
  }

  @Override
  public void onRestoreInstanceState(Parcelable state)
  {
    if (!(state instanceof SavedState))
    {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    pendingShowing = savedState.pendingShowing;
    showing = savedState.showing;

    // FIRST needs no work here because it is the default layout; SECOND restores the panel layout
    // before the collapsed padding.
    switch (showing)
    {
      case NONE:
        activity.runOnUiThread(topPaddingRunnable(-(int) getResources().getDimension(R.dimen.top_margin_default)));
        break;
      case OFFSET:
        activity.runOnUiThread(topPaddingRunnable(-(int) getResources().getDimension(R.dimen.top_margin_collapsed)));
        break;
      case SECOND:
        activity.runOnUiThread(showPanelRunnable);
        activity.runOnUiThread(topPaddingRunnable(-(int) getResources().getDimension(R.dimen.top_margin_collapsed)));
        break;
    }
  }

  @Override
  public Parcelable onSaveInstanceState()
  {
    Parcelable superState = super.onSaveInstanceState();
    SavedState savedState =  new SavedState(superState);
    savedState.showing = showing;
    // Both states are written so the view can rebuild its layout and later replay the pending
    // state.
    savedState.pendingShowing = pendingShowing;
    return savedState;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);
    return processTouch(event, false);
  }

  public static class SavedState extends View.BaseSavedState
  {
    public Showing showing;
    public Showing pendingShowing;

    public SavedState(Parcelable superState)
    {
      super(superState);
    }

    public SavedState(Parcel source)
    {
      super(source);
      // Values are read in the same order writeToParcel writes them: showing first, then
      // pendingShowing.
      showing = Showing.values()[source.readInt()];
      // A negative ordinal marks a cleared pending state
      int pendingOrdinal = source.readInt();
      pendingShowing = pendingOrdinal >= 0 ? Showing.values()[pendingOrdinal] : null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
      super.writeToParcel(out, flags);
      out.writeInt(showing.ordinal());
      if (pendingShowing != null)
      {
        out.writeInt(pendingShowing.ordinal());
      }
      else
      {
        // -1 stands for a null pendingShowing, matching the check on the read side.
        out.writeInt(-1);
      }
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
    {
      public SavedState createFromParcel(Parcel in)
      {
        return new SavedState(in);
      }

      public SavedState[] newArray(int size)
      {
        return new SavedState[size];
      }
    };
  }

  public boolean isShowingSecond()
  {
    return showing == Showing.SECOND;
  }

  public void applyPendingShowing()
  {
    if (pendingShowing != null)
    {
      switch (pendingShowing)
      {
        case NONE:
          //NOP
          break;
        case FIRST:
          expandPanel(false);
          break;
        case SECOND:
          expandPanel(false);
          showPanelFragment();
          break;
        case OFFSET:
          // OFFSET collapses when the grid is expanded, and otherwise expands with the offset,
          // which only has an effect from NONE or OFFSET.
          if (showing == Showing.FIRST)
          {
            collapsePanel(true);
          } else {
            expandPanel(true);
          }
          removeFeedItemFragment();
          break;
      }
      // Cleared after use so the pending state is replayed at most once.
      pendingShowing = null;
    }
  }

  public void setupLayoutListener()
  {
    final GridAndDrawerContainer container = getGridAndDrawerContainer();
    ViewTreeObserver viewTreeObserver = getViewTreeObserver();
    // One-shot listener: it removes itself after the first global layout, when view heights are
    // known for slidePanel.
    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        container.disableScroll();
        if (showing != Showing.SECOND)
        {
          // Skips the slide when already in SECOND so the header is not animated in twice.
          slidePanelOf(QuotePanelSwipeRelativeLayout.this, true, false, getActivity(QuotePanelSwipeRelativeLayout.this).getResources());
        }
        setShowing(QuotePanelSwipeRelativeLayout.this, Showing.SECOND);
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
  }

  public static void setShowing(QuotePanelSwipeRelativeLayout view, Showing showing)
  {
    view.showing = showing;
  }
  
  public static void slidePanelOf(QuotePanelSwipeRelativeLayout view, boolean animateIn, boolean updateHeaders, Resources resources)
  {
    view.slidePanel(animateIn, updateHeaders, resources);
  }

  public static Showing getShowing(QuotePanelSwipeRelativeLayout view)
  {
    return view.showing;
  }

  public static FragmentActivity getActivity(QuotePanelSwipeRelativeLayout view)
  {
    return view.activity;
  }

  public void expandPanel(boolean inStartWorkspace)
  {
    // Expanding from NONE leads to FIRST, or to OFFSET when inStartWorkspace is set; FIRST and
    // SECOND are left alone.
    if (showing == Showing.NONE || showing == Showing.OFFSET)
    {
      getGridAndDrawerContainer().expandRates(inStartWorkspace);
      slideGrid(true, activity.getResources(), inStartWorkspace);
      showing = inStartWorkspace ? Showing.OFFSET : Showing.FIRST;
    }
  }

  public void savePendingShowing()
  {
    // Snapshot taken for applyPendingShowing to replay later.
    pendingShowing = showing;
  }

  public void showCurrentFragment()
  {
    // NONE and OFFSET do nothing here.
    switch (showing)
    {
      case FIRST:
        showPanelFragment();
        break;
      case SECOND:
        removePanelFragment();
    }
  }

  public void handleBack()
  {
    // Back collapses FIRST, expands NONE and removes the panel fragment in SECOND; OFFSET does
    // nothing.
    switch (showing)
    {
      case FIRST:
        collapsePanel(false);
        break;
      case NONE:
        expandPanel(false);
        break;
      case SECOND:
        removePanelFragment();
        break;
    }
  }
}
