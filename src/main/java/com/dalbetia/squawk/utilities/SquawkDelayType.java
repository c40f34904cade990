/*
 * Lists the two kinds of squawk delay, UNLOCK and TIME.
 */
package com.dalbetia.squawk.utilities;

public enum SquawkDelayType {
	UNLOCK,
	TIME
}
