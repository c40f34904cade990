/*
 * Stand-in for the cards UI library's Card (com.afollestad.cardsui), which no registry here
 * serves: written from the calls in HomeActivity alone. A card with a title, content, a thumbnail
 * and a popup menu whose listener receives the card itself.
 */
package com.afollestad.cardsui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class Card extends CardBase {

	public interface CardMenuListener {
		void onMenuItemClick(Object card, MenuItem item);
	}

	private final String content;
	private Drawable thumbnail;
	private int popupMenu;
	private CardMenuListener popupListener;

	public Card(String title, String content) {
		super(title);
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public Drawable getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Context context, int drawableRes) {
		thumbnail = context.getResources().getDrawable(drawableRes, context.getTheme());
	}

	public int getPopupMenu() {
		return popupMenu;
	}

	public CardMenuListener getPopupListener() {
		return popupListener;
	}

	public void setPopupMenu(int menuRes, CardMenuListener listener) {
		popupMenu = menuRes;
		popupListener = listener;
	}

	@Override
	public boolean isHeader() {
		return false;
	}
}
