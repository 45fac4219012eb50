package com.solnofen.fxtrade;

/**
 * Callback receiving the Alarm instance that went off.
 */
interface OnAlarmListener {
	/**
	 * Will be called as soon as the alarm goes off.
	 */
	public void onAlarm(Alarm alarm);
}
