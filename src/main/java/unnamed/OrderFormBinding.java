/*
 * Holds typed references to the views of one order form layout. inflate builds the view tree from
 * a fixed layout resource, optionally attaches it to a parent, and hands the root to bind. bind
 * looks up each required child by ID, casts it, and passes them all to the constructor. If any
 * required view is absent, bind throws a NullPointerException naming the first missing ID, so a
 * broken layout fails when it is bound rather than on first use. The nested price details get
 * their own binding, built by PriceDetailsBinding.bind from a child view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnofen.fxtrade.TradeRowView;
import com.solnofen.fxtrade.ui.AutoRepeatButton;
import com.solnofen.fxtrade.ui.CustomToolbar;

public final class OrderFormBinding {
  /**
   * Same object as orderLayout, because bind passes the cast root for both parameters.
   */
  public final RelativeLayout rootView;

  public final LinearLayout contentLayout;

  public final CustomToolbar toolbar;

  public final AutoRepeatButton decrementButton;

  public final View divider;

  public final AutoRepeatButton incrementButton;

  public final LinearLayout layoutBox;

  public final TextView errorMessage;

  public final RelativeLayout orderLayout;

  public final TextView amountField;

  public final RadioButton orderExpiresAtMarket;

  public final RadioButton orderExpiresCancelled;

  public final RadioButton orderExpiresIfNotFilled;

  public final RadioButton rb;

  public final RadioGroup rg;

  public final TextView subTitle;

  public final LinearLayout optionsLayout;

  public final ScrollView bottomLayout;

  public final Button tradeButton;

  public final TradeRowView tradeRowView;

  /**
   * A nested binding rather than a view; bind builds it from the child view found under its own
   * ID.
   */
  public final PriceDetailsBinding detailsBinding;

  public final EditText amountInput;

  public final TextView amountValueField;

  public final TextView title;

  /**
   * Only stores the given views and rejects nothing, so a caller other than bind must ensure none
   * of them is null.
   */
  public OrderFormBinding(RelativeLayout rootView, LinearLayout contentLayout,
      CustomToolbar toolbar, AutoRepeatButton decrementButton, View divider,
      AutoRepeatButton incrementButton, LinearLayout layoutBox, TextView errorMessage,
      RelativeLayout orderLayout, TextView amountField, RadioButton orderExpiresAtMarket,
      RadioButton orderExpiresCancelled, RadioButton orderExpiresIfNotFilled,
      RadioButton rb, RadioGroup rg, TextView subTitle, LinearLayout optionsLayout,
      ScrollView bottomLayout, Button tradeButton, TradeRowView tradeRowView,
      PriceDetailsBinding detailsBinding, EditText amountInput, TextView amountValueField,
      TextView title) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
    this.decrementButton = decrementButton;
    this.divider = divider;
    this.incrementButton = incrementButton;
    this.layoutBox = layoutBox;
    this.errorMessage = errorMessage;
    this.orderLayout = orderLayout;
    this.amountField = amountField;
    this.orderExpiresAtMarket = orderExpiresAtMarket;
    this.orderExpiresCancelled = orderExpiresCancelled;
    this.orderExpiresIfNotFilled = orderExpiresIfNotFilled;
    this.rb = rb;
    this.rg = rg;
    this.subTitle = subTitle;
    this.optionsLayout = optionsLayout;
    this.bottomLayout = bottomLayout;
    this.tradeButton = tradeButton;
    this.tradeRowView = tradeRowView;
    this.detailsBinding = detailsBinding;
    this.amountInput = amountInput;
    this.amountValueField = amountValueField;
    this.title = title;
  }

  /**
   * Returns the RelativeLayout that bind received, which is also held as orderLayout.
   */
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout params are not resolved against any container and the root
   * is not attached anywhere.
   */
  public static OrderFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OrderFormBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true, inflate would return the parent instead
    // of the inflated root. Attaching is done separately below so that bind still receives the
    // inflated root.
    View root = inflater.inflate(2131558768, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root of the order form layout to be a RelativeLayout. A root or child of any other
   * view class fails its cast with ClassCastException rather than the missing-view error.
   */
  public static OrderFormBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID just
    // searched, so the code after the block reports exactly the view that was missing. A complete
    // pass returns from inside the block and never reaches that code.
    missingId: {
      // Lookups run in ascending ID order. That order only decides which view gets reported when
      // several are absent.
      id = 2131362001;
      LinearLayout contentLayout = (LinearLayout) ViewLookup.findChild(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362274;
      CustomToolbar toolbar = (CustomToolbar) ViewLookup.findChild(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131362287;
      AutoRepeatButton decrementButton = (AutoRepeatButton) ViewLookup.findChild(rootView, id);
      if (decrementButton == null) {
        break missingId;
      }

      id = 2131362448;
      View divider = ViewLookup.findChild(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131362557;
      AutoRepeatButton incrementButton = (AutoRepeatButton) ViewLookup.findChild(rootView, id);
      if (incrementButton == null) {
        break missingId;
      }

      id = 2131362576;
      LinearLayout layoutBox = (LinearLayout) ViewLookup.findChild(rootView, id);
      if (layoutBox == null) {
        break missingId;
      }

      id = 2131362596;
      TextView errorMessage = (TextView) ViewLookup.findChild(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      // The root view is itself one of the bound views.
      RelativeLayout orderLayout = (RelativeLayout) rootView;

      id = 2131363076;
      TextView amountField = (TextView) ViewLookup.findChild(rootView, id);
      if (amountField == null) {
        break missingId;
      }

      id = 2131363082;
      RadioButton orderExpiresAtMarket = (RadioButton) ViewLookup.findChild(rootView, id);
      if (orderExpiresAtMarket == null) {
        break missingId;
      }

      id = 2131363083;
      RadioButton orderExpiresCancelled = (RadioButton) ViewLookup.findChild(rootView, id);
      if (orderExpiresCancelled == null) {
        break missingId;
      }

      id = 2131363084;
      RadioButton orderExpiresIfNotFilled = (RadioButton) ViewLookup.findChild(rootView, id);
      if (orderExpiresIfNotFilled == null) {
        break missingId;
      }

      id = 2131363085;
      RadioButton rb = (RadioButton) ViewLookup.findChild(rootView, id);
      if (rb == null) {
        break missingId;
      }

      id = 2131363086;
      RadioGroup rg = (RadioGroup) ViewLookup.findChild(rootView, id);
      if (rg == null) {
        break missingId;
      }

      id = 2131363087;
      TextView subTitle = (TextView) ViewLookup.findChild(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = 2131363088;
      LinearLayout optionsLayout = (LinearLayout) ViewLookup.findChild(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = 2131363153;
      ScrollView bottomLayout = (ScrollView) ViewLookup.findChild(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = 2131363304;
      Button tradeButton = (Button) ViewLookup.findChild(rootView, id);
      if (tradeButton == null) {
        break missingId;
      }

      id = 2131363396;
      TradeRowView tradeRowView = (TradeRowView) ViewLookup.findChild(rootView, id);
      if (tradeRowView == null) {
        break missingId;
      }

      // Fetched as a plain View because it is handed to PriceDetailsBinding.bind rather than
      // stored directly.
      id = 2131363406;
      View detailsLayout = ViewLookup.findChild(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }
      // Runs only after the details child has been found. Any exception from the nested bind
      // propagates out of this method unchanged.
      PriceDetailsBinding detailsBinding = PriceDetailsBinding.bind(detailsLayout);

      id = 2131363457;
      EditText amountInput = (EditText) ViewLookup.findChild(rootView, id);
      if (amountInput == null) {
        break missingId;
      }

      id = 2131363459;
      TextView amountValueField = (TextView) ViewLookup.findChild(rootView, id);
      if (amountValueField == null) {
        break missingId;
      }

      id = 2131363463;
      TextView title = (TextView) ViewLookup.findChild(rootView, id);
      if (title == null) {
        break missingId;
      }

      // orderLayout fills both the rootView and orderLayout parameters, so getRoot and the
      // orderLayout field always yield the same view.
      return new OrderFormBinding(orderLayout, contentLayout, toolbar, decrementButton,
          divider, incrementButton, layoutBox, errorMessage, orderLayout, amountField,
          orderExpiresAtMarket, orderExpiresCancelled, orderExpiresIfNotFilled, rb, rg,
          subTitle, optionsLayout, bottomLayout, tradeButton, tradeRowView, detailsBinding,
          amountInput, amountValueField, title);
    }
    // getResourceName turns the numeric ID into its resource name for the message. An ID absent
    // from the resources makes this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if the toolbar lookup for id 2131362274 returns null, control jumps straight here
    // with id still 2131362274. None of the later lookups run, and the message names that ID's
    // resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
