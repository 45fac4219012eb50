/*
 * Draws the home-screen favorites widget on a background task. With an active account it fetches
 * fresh account data synchronously, then shows unrealized P/L coloured by sign, the account name
 * and the update time, and binds the favorites list to ListWidgetService. The title and list items
 * open the positions screen. The refresh button starts WidgetService, which re-sends update
 * broadcasts to this provider. Without an active account only a login-needed layout is shown.
 */
package com.solnofen.fxtrade;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.solnofen.fxtrade.core.model.R;
import com.solnofen.fxtrade.sdk.FxAccount;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import unnamed.BlockingResult;
import unnamed.ContextColors;
import unnamed.NumberFormatter;
import unnamed.TrackingActivityResolver;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        final Resources res = context.getResources();

        // Perform this loop procedure for each App Widget that belongs to this provider

        for (int appWidgetId : appWidgetIds) {
            // Runs once per widget id inside the loop.
            super.onUpdate(context, appWidgetManager, appWidgetIds);

            // Work moves off the main thread because the account fetch below blocks while waiting
            // for its result.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    RemoteViews rViews = new RemoteViews(context.getPackageName(), R.layout.favorites_widget);

                    // 24-hour clock in the default time zone, e.g. 14:05.
                    String time = new SimpleDateFormat("HH:mm").format(Long.valueOf(System.currentTimeMillis()));

                    rViews.setTextViewText(R.id.updated_label,
                            context.getResources().getString(R.string.last_updated_x, time));


                    FxAccount account = MainApplication.instance.getActiveAccount();
                    if(account != null)
                    {
                        BlockingResult<FxAccount> pResult = new BlockingResult<>();

                        MainApplication.instance.getActiveClient().fetchAccount(account.accountId(), pResult);

                        try
                        {
                            // Blocks until the fetch finishes; on failure account keeps the cached
                            // active account, which is still drawn.
                            account = pResult.get();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // These five toggles switch between the account layout and the
                        // login-needed layout set in the else branch.
                        rViews.setViewVisibility(R.id.unrealized_pl, View.VISIBLE);
                        rViews.setViewVisibility(R.id.account_name, View.VISIBLE);
                        rViews.setViewVisibility(R.id.refresh, View.VISIBLE);
                        rViews.setViewVisibility(R.id.updated_label, View.VISIBLE);
                        rViews.setViewVisibility(R.id.login_needed, View.GONE);

                        BigDecimal upl = account.unrealizedPl();

                        int decimalPlaces = 2;

                        // Formatted with two decimals in the device locale, followed by two spaces
                        // and the account currency.
                        String unrealizedPl = NumberFormatter.format(upl, res.getConfiguration().locale, decimalPlaces, 1) +
                                "  " + account.accountCurrency();

                        String name = account.accountName();

                        rViews.setTextViewText(R.id.unrealized_pl, unrealizedPl);
                        // Zero counts as positive; e.g. -0.01 gets the negative colour.
                        if(upl.doubleValue() >= 0){
                            rViews.setTextColor(R.id.unrealized_pl, ContextColors.getColor(context, R.color.TextPrimaryPositive));
                        }
                        else{
                            rViews.setTextColor(R.id.unrealized_pl, ContextColors.getColor(context, R.color.TextPrimaryNegative));
                        }
                        rViews.setTextViewText(R.id.account_name, name);

                        // Set up the collection
                        Intent svcIntent = new Intent(context, ListWidgetService.class);
                        // Add the app widget ID to the intent extras.
                        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                        // The list's rows come from ListWidgetService through this intent, which
                        // carries every widget id.
                        svcIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                        rViews.setRemoteAdapter(R.id.favorite_list, svcIntent);

                        Intent intent = new Intent(context, TrackingActivityResolver.getActivityClass(context));
                        intent.putExtra("SelectedFunction", "com.solnofen.fxtrade.positions");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                        // refreshes its extras; FLAG_IMMUTABLE stops other apps from changing its
                        // contents.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        // Sending the intent to WidgetService so it refreshes the views

                        Intent widgetIntent = new Intent(context, WidgetService.class);

                        // FLAG_CANCEL_CURRENT drops the earlier service PendingIntent and creates
                        // a new one on every update.
                        PendingIntent pendingServiceIntent = PendingIntent.getService(context, 0, widgetIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        rViews.setOnClickPendingIntent(R.id.title, pendingIntent);
                        rViews.setOnClickPendingIntent(R.id.refresh, pendingServiceIntent);

                        // Set the PendingIntent template for the list items
                        rViews.setPendingIntentTemplate(R.id.favorite_list, pendingIntent);

                        // Tells the list to reload its data, then pushes the new views to all ids.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.favorite_list);
                        appWidgetManager.updateAppWidget(appWidgetIds, rViews);
                    }
                    else
                    {
                        // Logged out: hides the account fields and refresh button and shows the
                        // login prompt.
                        rViews.setViewVisibility(R.id.unrealized_pl, View.GONE);
                        rViews.setViewVisibility(R.id.account_name, View.GONE);
                        rViews.setViewVisibility(R.id.refresh, View.GONE);
                        rViews.setViewVisibility(R.id.updated_label, View.GONE);
                        rViews.setViewVisibility(R.id.login_needed, View.VISIBLE);

                        // Same target as above but without the CLEAR_TOP and SINGLE_TOP flags.
                        Intent intent = new Intent(context, TrackingActivityResolver.getActivityClass(context));
                        intent.putExtra("SelectedFunction", "com.solnofen.fxtrade.positions");

                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        rViews.setOnClickPendingIntent(R.id.title, pendingIntent);
                        rViews.setPendingIntentTemplate(R.id.favorite_list, pendingIntent);

                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.favorite_list);
                        appWidgetManager.updateAppWidget(appWidgetIds, rViews);
                    }
                }
            });
        }
    }
}
