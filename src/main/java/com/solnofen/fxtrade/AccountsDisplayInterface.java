package com.solnofen.fxtrade;

/**
 * Interface for display of accounts information
 */
interface AccountsDisplayInterface {
	
	/**
	 * Shows the accounts panel.
	 */
	public void showPanel();
	
	/**
	 * Hides the accounts panel.
	 */
	public void hidePanel();
	/**
	 * Shows the chart.
	 */
	public void showChart();

	/**
	 * Toggles the accounts panel.
	 */
	public void toggleAccountsPanel();
	
	/**
	 * Return the current application's MainApplication instance.
	 * @return application's MainApplication instance
	 */
	public MainApplication getTradeApplication();
	
	/**
	 * Is the accounts panel showing?
	 * @return boolean indicating whether the accounts panel is showing
	 */
	public boolean isShowingPanel();
}
