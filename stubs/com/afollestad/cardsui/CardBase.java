/*
 * Stand-in for the cards UI library's CardBase (com.afollestad.cardsui), which no registry here
 * serves: written from the calls in HomeActivity alone. An item of a CardAdapter with a title and
 * a tag.
 */
package com.afollestad.cardsui;

public abstract class CardBase {

	private final String title;
	private Object tag;

	protected CardBase(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** Headers are section titles: they are neither clicked nor swiped. */
	public abstract boolean isHeader();
}
