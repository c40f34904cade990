/*
 * Stand-in for the cards UI library's CardListView (com.afollestad.cardsui), which no registry here
 * serves: written from the calls in HomeActivity alone. A ListView, usable from layout XML, that
 * reports taps on cards (not headers) to its card click listener.
 */
package com.afollestad.cardsui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class CardListView extends ListView implements AdapterView.OnItemClickListener {

	public interface CardClickListener {
		void onCardClick(int index, CardBase card, View view);
	}

	private CardClickListener cardClickListener;

	public CardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void setOnCardClickListener(CardClickListener listener) {
		cardClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CardBase item = (CardBase) getItemAtPosition(position);
		if (cardClickListener != null && !item.isHeader())
			cardClickListener.onCardClick(position, item, view);
	}
}
