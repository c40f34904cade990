/*
 * Stand-in for the cards UI library's CardHeader (com.afollestad.cardsui), which no registry here
 * serves: written from the calls in HomeActivity alone. A section title in a card list.
 */
package com.afollestad.cardsui;

public class CardHeader extends CardBase {

	public CardHeader(String title) {
		super(title);
	}

	@Override
	public boolean isHeader() {
		return true;
	}
}
