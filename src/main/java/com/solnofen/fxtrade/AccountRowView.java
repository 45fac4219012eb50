/*
 * Builds one account list row by inflating the account_row layout into itself and padding it from
 * dimension resources.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

public class AccountRowView extends RelativeLayout {

	public AccountRowView(Context context) {
		super(context);

		// Passing this as root attaches the inflated views, so callers find them by id.
		inflate(context, R.layout.account_row, this);

		Resources r = getResources();
		int horizontalPadding = (int) r.getDimension(R.dimen.account_row_side_padding);
		int verticalPadding = (int) r.getDimension(R.dimen.account_row_top_bottom_padding);

		setPadding(
				horizontalPadding,
				verticalPadding,
				horizontalPadding,
				verticalPadding);
	}
}
