/*
 * Stand-in for the cards UI library's CardAdapter (com.afollestad.cardsui), which no registry here
 * serves: written from the calls in HomeActivity alone. Lists headers and cards; each card is built
 * from the layout the adapter was made with, whose views carry the framework ids text1 (title),
 * text2 (content), icon (thumbnail) and button1 (popup menu).
 */
package com.afollestad.cardsui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {

	private final Context context;
	private final int cardLayout;
	private final List<CardBase> items = new ArrayList<CardBase>();
	private int accentColor;
	private boolean cardsClickable;

	public CardAdapter(Context context, int cardLayout) {
		this.context = context;
		this.cardLayout = cardLayout;
		this.accentColor = context.getResources().getColor(android.R.color.holo_blue_dark, null);
	}

	public void add(CardBase item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setAccentColorRes(int colorRes) {
		accentColor = context.getResources().getColor(colorRes, null);
	}

	public void setCardsClickable(boolean clickable) {
		cardsClickable = clickable;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CardBase getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isHeader() ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return cardsClickable && !getItem(position).isHeader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardBase item = getItem(position);
		if (item.isHeader()) {
			TextView header = convertView != null ? (TextView) convertView : new TextView(context);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			header.setPadding(padding, padding, padding, padding / 3);
			header.setTextColor(accentColor);
			header.setAllCaps(true);
			header.setText(item.getTitle());
			return header;
		}
		final Card card = (Card) item;
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(cardLayout, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(card.getTitle());
		((TextView) view.findViewById(android.R.id.text2)).setText(card.getContent());
		((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(card.getThumbnail());
		View menuButton = view.findViewById(android.R.id.button1);
		menuButton.setVisibility(card.getPopupMenu() != 0 ? View.VISIBLE : View.GONE);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View anchor) {
				PopupMenu popup = new PopupMenu(context, anchor);
				popup.inflate(card.getPopupMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem menuItem) {
						card.getPopupListener().onMenuItemClick(card, menuItem);
						return true;
					}
				});
				popup.show();
			}
		});
		return view;
	}
}
