/*
 * A two-tab toggle between trade and order. The constructor inflates the panel, selects the
 * default tab and wires the clicks, so tapping the unselected tab selects it and deselects the
 * other. Both select methods notify typeChangedListener when it is set. The default selection
 * happens inside the constructor, before the listener can be set, so it is not reported.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * OrderTypePanel provides a widget for switching between order and trade type.
 */
public class OrderTypePanel extends LinearLayout {
    public TypeChangedListener typeChangedListener;

    public View tradeTab;
    public View orderTab;

    /**
     * ORDER selects the order tab. Any other value, including null, selects the trade tab.
     */
    public OrderTypePanel(final Context context, OpenTradeFragment.TradeType defaultType) {
        super(context);
        View.inflate(context, R.layout.order_type_panel, this);
        tradeTab = findViewById(R.id.trade_tab);
        orderTab = findViewById(R.id.order_tab);

        if(defaultType == OpenTradeFragment.TradeType.ORDER) {
            selectOrderType();
        } else {
            selectTradeType();
        }

        tradeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the already-selected tab does nothing, so tab clicks notify only on a
                // real change.
                if(!view.isSelected()) {
                    onTradeTabClicked();
                }
            }
        });

        orderTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!view.isSelected()) {
                    onOrderTabClicked();
                }
            }
        });
    }

    private void onTradeTabClicked() {
        selectTradeType();
    }

    private void onOrderTabClicked() {
        selectOrderType();
    }

    /**
     * Public callers reach the listener even when the tab was already selected.
     */
    public final void selectTradeType() {
        tradeTab.setSelected(true);
        orderTab.setSelected(false);

        if(typeChangedListener != null) {
            typeChangedListener.onTypeChanged(OpenTradeFragment.TradeType.TRADE);
        }
    }

    public final void selectOrderType() {
        tradeTab.setSelected(false);
        orderTab.setSelected(true);

        if(typeChangedListener != null) {
            typeChangedListener.onTypeChanged(OpenTradeFragment.TradeType.ORDER);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setOnTypeChangedListener(TypeChangedListener listener) {
        typeChangedListener = listener;
    }

    public interface TypeChangedListener {
        void onTypeChanged(OpenTradeFragment.TradeType type);
    }
}
