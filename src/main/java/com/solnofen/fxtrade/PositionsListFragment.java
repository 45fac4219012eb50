/*
 * Shows the active account's open positions in a list and lets the user close one, with an
 * optional confirmation dialog. mPositionsCellData is shared by reference with the row adapter. A
 * keyed positions watch on FxClient reconciles that list in place and then notifies the adapter.
 * onActivityCreated builds the adapter and registers for account changes. onResume calls
 * setActive(true), which starts the watch for the active account. setActive(false) or
 * onDestroyView finishes the adapter and clears the watch under the same key. The result of
 * closing a position is reported in a dialog, and a tracking event goes to the hosting activity.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solnofen.fxtrade.sdk.ClosePositionResponse;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Position;
import com.solnofen.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class PositionsListFragment extends ListFragment implements
		PositionsInterface, UpdateOnAccountChange, TradingViewInterface {

	/**
	 * The same key is passed to watchPositions and clearPositionsWatch, so a watch started here
	 * can only be cleared by reusing it.
	 */
	private static final String WATCH_POSITIONS_KEY = "PositionsListFragment#WatchPositions";

	protected TrackingInterface mEventTrackingCallBack;
	private TradeApplication mTradeApplication;
	/**
	 * The adapter holds this very list, so the watch callback edits it in place instead of
	 * replacing it; a new list would not be seen by the adapter.
	 */
	private ArrayList<Position> mPositionsCellData = new ArrayList<Position>();
	private PositionRowAdapter mPositionsAdapter;
	TextView mEmptyTextView;
	/**
	 * Null means setListBottomPadding was never called, so onActivityCreated falls back to one
	 * button height; once set, the value survives view recreation.
	 */
	private Integer mListBottomPadding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.positions_fragment, null);
		mEmptyTextView = (TextView) layout
				.findViewById(R.id.positions_empty_text);
		// Shows loading until the first watch response switches the text to the no-open-positions
		// message.
		mEmptyTextView.setText(R.string.loading);
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement TrackingInterface, because a successful close sends
		// a tracking event through it; any other activity fails here with a message naming it.
		try {
			mEventTrackingCallBack = (TrackingInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TrackingInterface");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If this runs again on the same instance, the old adapter is finished before a new one is
		// built over the same list.
		if (mPositionsAdapter != null) {
			mPositionsAdapter.finish();
		}
		mPositionsAdapter = new PositionRowAdapter(getActivity(),
				getCancelId(), mPositionsCellData, this);
		setListAdapter(mPositionsAdapter);
		ListView listView = getListView();
		// A cache color hint of 0 makes the list draw its rows without an opaque scrolling cache,
		// so the background shows through while scrolling.
		listView.setCacheColorHint(0);
		mTradeApplication = (TradeApplication) getActivity().getApplication();
		mTradeApplication.registerActiveAccountChangeHandler(this);
		// leave room at the bottom of the list, one button high by default
		if (mListBottomPadding == null) {
			mListBottomPadding = (int) getResources().getDimension(
					R.dimen.button_height);
		}
		listView.setPadding(0, 0, 0, mListBottomPadding);
		// Without this the padding would clip rows; with it the last row can scroll up above the
		// bottom padding.
		listView.setClipToPadding(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume restarts the account-change registration and the positions watch through
		// setActive.
		setActive(true);
	}

	@Override
	public void cancelPosition(final Position position) {
		// With confirmations on, only the positive button closes the position; the negative button
		// or cancelling the dialog leaves it open.
		if (mTradeApplication.areConfirmationsEnabled()) {
			AlertDialog myQuittingDialogBox = new AlertDialog.Builder(
					getActivity())

					// set title and message
					.setTitle(R.string.confirm_position_close)
					.setMessage(
							String.format(
									getResources().getString(
											R.string.sure_you_want_to_close_position),
									position.symbol()))
					.setPositiveButton(R.string.close_position,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									_closePosition(position);
								}

							})
					.setNegativeButton(R.string.dont_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setCancelable(true).create();

			myQuittingDialogBox.show();
		} else {
			_closePosition(position);
		}
	}

	/**
	 * Resource id of the close label, handed to the row adapter when it is built.
	 */
	int getCancelId() {
		return R.string.close;
	}

	@Override
	public Instrument instrumentLookup(String instrument) {
		return mTradeApplication.instrumentLookup(instrument);
	}

	@Override
	public void onAccountChanged(FxAccount account) {
		// The watch is restarted under the same key with the new account's id.
		watchPositions(account.accountId());
	}

	/**
	 * Does nothing until onActivityCreated has created the adapter. True starts the watch only
	 * when both a client and an active account exist. False finishes the adapter, refreshes it and
	 * drops both the handler and the watch.
	 */
	public void setActive(boolean isActive) {
		if (mPositionsAdapter != null) {
			if (isActive) {
				// setActive(false) took the handler off; removed first so repeated calls keep one
				mTradeApplication.unregisterActiveAccountChangeHandler(this);
				mTradeApplication.registerActiveAccountChangeHandler(this);
				FxClient fxClient = mTradeApplication.getFxClient();
				FxAccount account = mTradeApplication.getActiveAccount();
				if (fxClient != null && account != null) {
					watchPositions(account.accountId());
					mPositionsAdapter.notifyDataSetChanged();
				}
			} else {
				mPositionsAdapter.finish();
				mPositionsAdapter.notifyDataSetChanged();
				unregisterListeners();
			}
		}
	}

	/**
	 * Each success reconciles the shared list with the incoming map. Entries no longer among the
	 * values are removed, new values are added, and the list is sorted by display name or symbol.
	 * Example: list [A, B] with update {B, C} removes A, adds C, sorts and notifies. Membership
	 * uses Position.equals, so an equal incoming value leaves the existing object in place.
	 */
	private void watchPositions(String accountId) {
		mTradeApplication.getFxClient().watchPositions(WATCH_POSITIONS_KEY,
				accountId, new FxClient.CompletionHandler<Map<String, Position>>() {

					@Override
					public void onSuccess(Map<String, Position> positions) {
						mEmptyTextView.setText(R.string.no_open_positions);

						boolean dataSetChanged = false;
						Iterator<Position> iterator = mPositionsCellData
								.iterator();
						while (iterator.hasNext()) {
							Position currentPosition = iterator.next();
							if (!positions.containsValue(currentPosition)) {
								iterator.remove();
								dataSetChanged = true;
							}
						}

						for (Position quote : positions.values()) {
							if (!mPositionsCellData.contains(quote)) {
								mPositionsCellData.add(quote);
								dataSetChanged = true;
							}
						}
						// Sorting runs on every response, but a change in order alone does not set
						// dataSetChanged and does not notify the adapter.
						Collections.sort(mPositionsCellData,
								new Comparator<Position>() {
									@Override
									public int compare(Position o1, Position o2) {
										return mTradeApplication
												.compareDisplayNamesOrSymbol(
														o1.symbol(),
														o2.symbol());
									}
								});
						if (dataSetChanged) {
							mPositionsAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(Exception e) {
						// Errors are only logged; the list keeps its last contents.
						Log.e("FxClient Error", "watchPositions", e);
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Listeners are dropped before the adapter is finished and before the view goes away.
		unregisterListeners();
		if (mPositionsAdapter != null) {
			mPositionsAdapter.finish();
		}
		super.onDestroyView();
	}

	/**
	 * Does nothing when onActivityCreated has not yet set mTradeApplication; the watch is cleared
	 * only when a client exists.
	 */
	private void unregisterListeners() {
		if (mTradeApplication != null) {
			mTradeApplication.unregisterActiveAccountChangeHandler(this);
			FxClient fxClient = mTradeApplication.getFxClient();
			if (fxClient != null) {
				fxClient.clearPositionsWatch(WATCH_POSITIONS_KEY);
			}
		}
	}

	/**
	 * Uses the account that is active when the close is requested. On success the tracking event
	 * is sent before the isAdded check, so it fires even after the fragment is detached; the
	 * dialogs need an attached fragment for getActivity and getResources.
	 */
	void _closePosition(final Position position) {
		mTradeApplication.getFxClient().closePosition(position,
				mTradeApplication.getActiveAccount().accountId(),
				new FxClient.CompletionHandler<ClosePositionResponse>() {
					@Override
					public void onSuccess(
							ClosePositionResponse closePositionResponse) {
						mPositionsAdapter.removePositionFocus();

						mEventTrackingCallBack
								.sendEvent(R.string.track_close_position);
						if (!isAdded()) {
							return;
						}
						String title = String
								.format(getResources().getString(
										R.string.position_x_closed), position
										.symbol());
						// A count of 0 or 1 picks the singular message and 2 or more the plural,
						// e.g. 3 trades gives the plural message.
						int messageId = closePositionResponse.getNumTrades() <= 1 ? R.string.num_trade_closed_at_x_num_total_units
								: R.string.num_trades_closed_at_x_num_total_units;
						// Format arguments go in the order number of trades, price, units,
						// matching both message strings.
						String message = String.format(getResources()
								.getString(messageId), closePositionResponse
								.getNumTrades(), closePositionResponse
								.getPrice(), closePositionResponse.getUnits());

						AlertDialog alertDialog = new AlertDialog.Builder(
								getActivity()).create();
						alertDialog.setTitle(title);
						alertDialog.setMessage(message);
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alertDialog.show();
					}

					@Override
					public void onError(Exception e) {
						Log.e("cancelPosition", "Error ", e);
						if (!isAdded()) {
							return;
						}
						AlertDialog alertDialog = new AlertDialog.Builder(
								getActivity()).create();
						alertDialog.setTitle(R.string.position_close_error);
						alertDialog.setMessage("Error closing this position");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						alertDialog.show();
					}
				});
	}

	@Override
	public boolean showsChartDrawer() {
		return true;
	}

	/**
	 * Stored so a later onActivityCreated reuses it; applied to the list at once only while the
	 * fragment is visible.
	 */
	public void setListBottomPadding(int listBottomPadding) {
		mListBottomPadding = listBottomPadding;
		if (isVisible()) {
			getListView().setPadding(0, 0, 0, listBottomPadding);
		}
	}

}
