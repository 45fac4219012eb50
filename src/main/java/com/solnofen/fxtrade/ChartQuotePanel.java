/*
 * A chart-screen quote panel that lets the user pick the buy or sell side and fold a details area
 * open or shut. The constructor finds the child views and wires them. The toggle flips the details
 * view with a slide animation and a turning arrow. Paired touch listeners press a side's button
 * and its container as one unit and call selectSide when a tap ends inside them. updateSelection
 * mirrors the chosen side onto the two buttons, and selection plus details visibility go into a
 * SavedState on save and are reapplied on restore.
 */
package com.solnofen.fxtrade;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.fxtrade.sdk.TradingSide;

import unnamed.ContextColors;
import unnamed.ThemeColors;

public class ChartQuotePanel
  extends AbstractQuotePanel
{
  public final View buyButton;
  /**
   * The collapsible details area; its visibility is the expanded or collapsed state and is what
   * gets saved across recreation.
   */
  public final View detailsView;
  public final View expandButton;
  public final ImageView arrowIcon;
  public final TextView symbolText;
  public final View sellButton;

  public ChartQuotePanel(final Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
    // Read from the theme's primary_text attribute, and set before refreshTextColors runs at the
    // end of the constructor.
    this.selectedTextColor = ThemeColors.resolveColor(context, R.attr.primary_text);
    // Both sides start unselected; the same reset is repeated after the listeners are attached,
    // just before the text colors are refreshed.
    this.buyContainer.setSelected(false);
    this.sellContainer.setSelected(false);
    this.symbolText = findViewById(R.id.quote_symbol_text);
    this.arrowIcon = findViewById(R.id.arrow_icon);
    this.detailsView = findViewById(R.id.chart_quote_details);
    this.expandButton = findViewById(R.id.collapse_toggle);
    this.expandButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        boolean show;
        // Hidden details are opened, and anything else closes them. The
        // visibility only changes when the animation ends, so a second tap during an animation
        // still sees the old state.
        if (ChartQuotePanel.this.detailsView.getVisibility() == View.INVISIBLE) {
          show = true;
        } else {
          show = false;
        }
        ChartQuotePanel.this.rotateArrow(show);
        ChartQuotePanel.this.animateVisibility(context, ChartQuotePanel.this.detailsView, show);
      }
    });
    this.buyButton = findViewById(R.id.ask_container);
    this.sellButton = findViewById(R.id.bid_container);
    // Plain click handlers that select a side; the touch listeners attached below also select a
    // side, on release.
    this.buyButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ChartQuotePanel.this.selectSide(TradingSide.BUY);
      }
    });
    this.sellButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ChartQuotePanel.this.selectSide(TradingSide.SELL);
      }
    });
    // Presses the buy button and its container together; a tap that stays inside selects BUY
    View.OnTouchListener buyTouchListener = new View.OnTouchListener()
    {
      // Hit area captured on ACTION_DOWN in parent coordinates; it stays null until the first DOWN
      // reaches this listener.
      public Rect startBounds;
      // Set once the finger leaves the hit area and kept until the next DOWN, so sliding back
      // inside neither re-presses nor selects.
      public boolean userMoved;

      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          // The area runs from buyButton's left edge to buyContainer's right edge, with the
          // container's top and bottom, so one rectangle covers both views.
          this.startBounds = new Rect(buyButton.getLeft(), buyContainer.getTop(), buyContainer.getRight(), buyContainer.getBottom());
          this.userMoved = false;
          buyButton.setPressed(true);
          buyContainer.setPressed(true);
        }
        else if ((event.getAction() != MotionEvent.ACTION_UP) && (event.getAction() != MotionEvent.ACTION_CANCEL))
        {
          // Adding the view's left and top turns the event's local coordinates
          // into parent coordinates, matching startBounds.
          if ((event.getAction() == MotionEvent.ACTION_MOVE) && (this.startBounds != null) && (!this.startBounds.contains(view.getLeft() + (int)event.getX(), view.getTop() + (int)event.getY())))
          {
            buyButton.setPressed(false);
            buyContainer.setPressed(false);
            this.userMoved = true;
          }
        }
        else
        {
          // UP and CANCEL end the gesture. A release with no preceding DOWN has a
          // null startBounds and still selects.
          buyButton.setPressed(false);
          buyContainer.setPressed(false);
          // Example: for a view at left 100, top 20, an UP at local (10, 5) tests the point (110,
          // 25) against startBounds.
          if ((!this.userMoved) && ((this.startBounds == null) || (this.startBounds.contains(view.getLeft() + (int)event.getX(), view.getTop() + (int)event.getY())))) {
            selectSide(TradingSide.BUY);
          }
        }
        // Every event is consumed, so selection on a tap comes from the release branch here.
        return true;
      }
    };
    // The same instance serves both views, so touching either one presses both and they share
    // startBounds and userMoved.
    this.buyContainer.setOnTouchListener(buyTouchListener);
    this.buyButton.setOnTouchListener(buyTouchListener);
    // Presses the sell button and its container together; a tap that stays inside selects SELL
    View.OnTouchListener sellTouchListener = new View.OnTouchListener()
    {
      public Rect startBounds;
      public boolean userMoved;

      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          // Mirror of the buy side: the area spans from sellContainer's left edge to sellButton's
          // right edge, with the container's top and bottom.
          this.startBounds = new Rect(sellContainer.getLeft(), sellContainer.getTop(), sellButton.getRight(), sellContainer.getBottom());
          this.userMoved = false;
          sellButton.setPressed(true);
          sellContainer.setPressed(true);
        }
        else if ((event.getAction() != MotionEvent.ACTION_UP) && (event.getAction() != MotionEvent.ACTION_CANCEL))
        {
          if ((event.getAction() == MotionEvent.ACTION_MOVE) && (this.startBounds != null) && (!this.startBounds.contains(view.getLeft() + (int)event.getX(), view.getTop() + (int)event.getY())))
          {
            sellButton.setPressed(false);
            sellContainer.setPressed(false);
            this.userMoved = true;
          }
        }
        else
        {
          sellButton.setPressed(false);
          sellContainer.setPressed(false);
          // As on the buy side, a release selects only if the finger never left the area and
          // either no DOWN was seen or the release point is inside it.
          if ((!this.userMoved) && ((this.startBounds == null) || (this.startBounds.contains(view.getLeft() + (int)event.getX(), view.getTop() + (int)event.getY())))) {
            selectSide(TradingSide.SELL);
          }
        }
        return true;
      }
    };
    this.sellContainer.setOnTouchListener(sellTouchListener);
    this.sellButton.setOnTouchListener(sellTouchListener);
    this.buyContainer.setSelected(false);
    this.sellContainer.setSelected(false);
    refreshTextColors();
  }

  /**
   * Loads slide_down to show or slide_up to hide, and applies the new visibility only when the
   * animation ends. Until then the view keeps its old visibility, which the expand toggle reads as
   * the current state.
   */
  public final void animateVisibility(Context context, final View view, boolean show)
  {
    int animResId;
    int visibility;
    if (show)
    {
      animResId = R.anim.slide_down;
      visibility = View.VISIBLE;
    }
    else
    {
      animResId = R.anim.slide_up;
      visibility = View.INVISIBLE;
    }
    Animation animation = AnimationUtils.loadAnimation(context, animResId);
    final int targetVisibility = visibility;
    animation.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation endedAnimation)
      {
        // Clears any animation on the panel itself, then applies the stored target visibility to
        // the animated view.
        ChartQuotePanel.this.clearAnimation();
        view.setVisibility(targetVisibility);
      }

      @Override
      public void onAnimationRepeat(Animation repeatedAnimation) {}

      @Override
      public void onAnimationStart(Animation startedAnimation) {}
    });
    view.startAnimation(animation);
  }

  /**
   * Expanding starts at 180 degrees and turns by -180 to 0 over 200 ms. Collapsing starts at 0 and
   * ends at 180. Setting the start angle first fixes the end angle even if a previous turn was
   * still running.
   */
  public final void rotateArrow(boolean expand)
  {
    if (expand)
    {
      this.arrowIcon.setRotation(180.0F);
      this.arrowIcon.animate().rotationBy(-180.0F).setDuration(200L).start();
      return;
    }
    this.arrowIcon.setRotation(0.0F);
    this.arrowIcon.animate().rotationBy(180.0F).setDuration(200L).start();
  }

  @Override
  public int getFlashColor(TradingSide side)
  {
    // Both sides flash the same color, whatever side is passed.
    return ContextColors.getColor(getContext(), R.color.quote_flash);
  }

  @Override
  public int getLayoutResId()
  {
    return R.layout.chart_quote_panel_layout;
  }

  @Override
  public void onRestoreInstanceState(Parcelable parcelable)
  {
    // State that is not this panel's SavedState goes to the superclass unchanged.
    if (!(parcelable instanceof SavedState))
    {
      super.onRestoreInstanceState(parcelable);
      return;
    }
    SavedState savedState = (SavedState)parcelable;
    super.onRestoreInstanceState(savedState.getSuperState());
    // BUY wins if both flags are set; with neither set, the current selection is left as it is.
    if (savedState.buySelected) {
      updateSelection(TradingSide.BUY);
    } else if (savedState.sellSelected) {
      updateSelection(TradingSide.SELL);
    }
    findViewById(R.id.chart_quote_details).setVisibility(savedState.detailsVisibility);
    this.detailsView.setVisibility(savedState.detailsVisibility);
    // A collapsed panel's arrow rests at 180 degrees, the same angle rotateArrow(false) ends on.
    if (this.detailsView.getVisibility() == View.INVISIBLE) {
      this.arrowIcon.setRotation(180.0F);
    }
  }

  @Override
  public Parcelable onSaveInstanceState()
  {
    Parcelable superState = super.onSaveInstanceState();
    SavedState savedState = new SavedState(superState);
    // Selection is read from the containers, not from the buttons.
    savedState.buySelected = this.buyContainer.isSelected();
    savedState.sellSelected = this.sellContainer.isSelected();
    savedState.detailsVisibility = this.detailsView.getVisibility();
    return savedState;
  }

  @Override
  public void onSideAnimationUpdate(ValueAnimator animator, TradingSide side) {}

  @Override
  public void onTextAnimationUpdate(ValueAnimator animator)
  {
    // One animated color goes to all six text views. The animated value must be an Integer, or the
    // cast throws.
    this.sellBidView.setTextColor(((Integer)animator.getAnimatedValue()).intValue());
    this.sellAskView.setTextColor(((Integer)animator.getAnimatedValue()).intValue());
    this.sellChangeView.setTextColor(((Integer)animator.getAnimatedValue()).intValue());
    this.buyBidView.setTextColor(((Integer)animator.getAnimatedValue()).intValue());
    this.buyAskView.setTextColor(((Integer)animator.getAnimatedValue()).intValue());
    this.buyChangeView.setTextColor(((Integer)animator.getAnimatedValue()).intValue());
  }

  /**
   * Disabling also clears the selection on both containers and both buttons; enabling does not
   * bring back an earlier selection.
   */
  public void setQuoteEnabled(boolean enabled)
  {
    this.buyContainer.setEnabled(enabled);
    this.sellContainer.setEnabled(enabled);
    if (!enabled) {
      clearSelection();
    }
  }

  public void clearSelection()
  {
    this.buyContainer.setSelected(false);
    this.sellContainer.setSelected(false);
    this.buyButton.setSelected(false);
    this.sellButton.setSelected(false);
  }

  public void setSymbol(String symbol)
  {
    this.symbolText.setText(symbol);
  }

  @Override
  public void updateSelection(TradingSide side)
  {
    super.updateSelection(side);
    TradingSide buySide = TradingSide.BUY;
    // buyButton is selected only for BUY; sellButton is selected for any other side, SELL
    // included.
    this.buyButton.setSelected(buySide == side);
    this.sellButton.setSelected(buySide != side);
  }

  public static class SavedState
    extends View.BaseSavedState
  {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
    {
      @Override
      public ChartQuotePanel.SavedState createFromParcel(Parcel parcel)
      {
        return new ChartQuotePanel.SavedState(parcel);
      }

      @Override
      public ChartQuotePanel.SavedState[] newArray(int size)
      {
        return new ChartQuotePanel.SavedState[size];
      }
    };
    public boolean buySelected;
    public int detailsVisibility;
    public boolean sellSelected;

    /**
     * Fields are read in the order writeToParcel writes them: super state, buy flag, sell flag,
     * then the visibility int. Booleans travel as 1 or 0.
     */
    public SavedState(Parcel parcel)
    {
      super(parcel);
      this.buySelected = parcel.readInt() == 1;
      this.sellSelected = parcel.readInt() == 1;
      this.detailsVisibility = parcel.readInt();
    }

    public SavedState(Parcelable superState)
    {
      super(superState);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
      super.writeToParcel(parcel, flags);
      // Keep this order in step with the Parcel constructor, or the flags and visibility are read
      // into the wrong fields.
      parcel.writeInt(this.buySelected ? 1 : 0);
      parcel.writeInt(this.sellSelected ? 1 : 0);
      parcel.writeInt(this.detailsVisibility);
    }
  }
}
