/*
 * Side panel fragment listing the user's accounts, with the saved username and a header image that
 * differs between the trade and practice platforms. The account list comes from the client on
 * first creation and from the saved instance state after recreation. A fetch reconciles the cached
 * list row by row, so the adapter is notified only when something changed. An account-change
 * handler registered in onCreateView and removed in onDestroyView redraws the rows on the UI
 * thread. On tablets the back press is consumed and the fragment's back-stack entry is removed on
 * attach.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.BackPressedListFragment;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.logging.Log;

import java.util.ArrayList;
import java.util.List;

public class AccountPanelFragment extends BackPressedListFragment {

    
    private static final String  ACCOUNT_CELL_DATA= "accountCellData";
    private TradeApplication mTradeApplication;
    /**
     * Saved and restored through the instance state bundle, which is why it is an ArrayList of
     * parcelable accounts.
     */
    private ArrayList<FxAccount> mAccountCellData = new ArrayList<FxAccount>();
    private AccountRowAdapter mAccountAdapter;
    
    public AccountPanelFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ImageViewActivity, and on tablets a TabletImageViewActivity;
        // otherwise these casts throw ClassCastException.
        ImageViewActivity parent = (ImageViewActivity)getActivity();
        mTradeApplication= (TradeApplication) parent.getApplication();
        
        if (getResources().getBoolean(R.bool.is_tablet)) {
        	TabletImageViewActivity tabletParent = (TabletImageViewActivity)parent; 
        	tabletParent.removeBackEntry(getBackStackTag());
        }
        
    }
    /**
     * Does nothing for this panel.
     */
    @Override 
    public void setActive(boolean active) {
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An adapter from an earlier view is finished before being replaced.
        if(mAccountAdapter!= null)
            mAccountAdapter.finish();
        mAccountAdapter = new AccountRowAdapter(getActivity(), mAccountCellData, mTradeApplication);
        
        setListAdapter(mAccountAdapter);
        getListView().setDivider(getResources().getDrawable(R.color.leftpanel_accountinfo_line_color));
        getListView().setDividerHeight((int) getResources().getDimension(R.dimen.divider_line_height));
        getListView().setFooterDividersEnabled(false);


        // A recreated fragment restores the cached accounts instead of fetching them again.
        if(savedInstanceState !=null){
        	ArrayList<FxAccount> accountCellData = savedInstanceState.getParcelableArrayList(ACCOUNT_CELL_DATA);
            mAccountCellData.addAll(accountCellData);
            mAccountAdapter.notifyNewAccounts();
        }
        else {
            getAccountList();
        }
    }
    @Override 
    public void onResume(){
        super.onResume();
        // The settings dismiss view is optional in the activity's layout.
        View dismiss = getActivity().findViewById(R.id.settings_dismiss);
        if (dismiss != null) {
            dismiss.setVisibility(View.GONE);
        }
        TextView userName = getView().findViewById(R.id.username_label);
		
		TradeApplication tradeApplication = (TradeApplication) getActivity().getApplication();
		
        String username = tradeApplication.getPreferences().getSavedUsername();
        userName.setText(username);
    }

    public void notifyFragmentUpdated(){
        if(mAccountAdapter !=null){
            mAccountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.account_content, container, false);
        // Registered here and removed in onDestroyView, so the handler is paired with the view's
        // lifetime.
        mTradeApplication.registerActiveAccountChangeHandler(mAccountChangeHandler);
        ImageView accountHeader = rootView.findViewById(R.id.trade_platform);
        if (mTradeApplication.isTradePlatform()) {
            accountHeader.setImageResource(R.drawable.fxtrade_header);
        } else {
            accountHeader.setImageResource(R.drawable.fxtrade_practice_header);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        mTradeApplication.unregisterActiveAccountChangeHandler(mAccountChangeHandler);
        mAccountAdapter.finish();
        super.onDestroyView();
    }
    @Override
    public boolean onBackPressedFragment() {  	
    	// On tablets back is always consumed here; on phones the base class decides.
    	if (getResources().getBoolean(R.bool.is_tablet)) {
    		// consume if tablet
    		return true;
		} else {
			return super.onBackPressedFragment();
		}    	
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArrayList(ACCOUNT_CELL_DATA, mAccountCellData);
    }    
    
    public void getAccountList() {
        mTradeApplication.getFxClient().getAccountList(new FxClient.CompletionHandler<List<FxAccount>>() {

            @Override
            public void onSuccess(List<FxAccount> response) {
                // Reconciles the cached list with the response position by position, comparing
                // only account ids: an index past the cache is appended, a differing id replaces
                // the cached account, and surplus cached entries are removed. Example: cache [A,
                // B, C] and response [A, D] keep A, replace B with D, then remove C, ending as [A,
                // D] with one adapter notification. An account whose id is unchanged keeps its
                // cached object.
                boolean dataSetChanged=false;
                int ii=0;
                int accountCellDataSize = mAccountCellData.size();
                for (; ii< response.size(); ii++) {
                    FxAccount responseAccount = response.get(ii);
                    if (accountCellDataSize<=ii) {
                        // new account
                        mAccountCellData.add(responseAccount);
                        dataSetChanged = true;
                    } else {
                        if (!responseAccount.accountId().equals(mAccountCellData.get(ii).accountId())) {
                            // accounts not equal
                            mAccountCellData.set(ii, responseAccount);
                            dataSetChanged=true;
                        }
                    }
                }
                // ii equals the response size here, so removing at ii repeatedly drops every
                // cached entry beyond it.
                while (ii< mAccountCellData.size()) {
                    // removed account
                    mAccountCellData.remove(ii);
                    dataSetChanged=true;
                }
                if (dataSetChanged) {
                    mAccountAdapter.notifyNewAccounts();
                }
            }

            @Override
            public void onError(Exception error) {
                Log.e("AccountPanelFragment", "onResume.getAccountList", error);
            }
        });
    }


    private final UpdateOnAccountChange mAccountChangeHandler = new UpdateOnAccountChange() {

        @Override
        public void onAccountChanged(final FxAccount account) {
            // The adapter refresh is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mAccountAdapter.notifyDataSetChanged();
                }
            });
        }
        
    };


}
