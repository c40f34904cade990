package com.dalbetia.squawk.adapters;

import android.content.Context;

import com.afollestad.cardsui.CardAdapter;

/**
 * Card adapter of the home list; each squawk card is built from the given card layout.
 */
public class SquawkListAdapter extends CardAdapter {

	/**
	 * Every card in the home list is inflated from cardLayout.
	 */
	public SquawkListAdapter(Context context, int cardLayout) {
		super(context, cardLayout);
	}
}
