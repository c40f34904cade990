/*
 * Names the two ends, START and END, of a date-time range.
 */
package com.dalbetia.squawk.utilities;

public enum DateTimeRangePoint {
	START,
	END
}
