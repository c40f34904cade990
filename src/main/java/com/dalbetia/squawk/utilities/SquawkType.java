/*
 * Lists the two kinds of squawk, REMINDER and TASK.
 */
package com.dalbetia.squawk.utilities;

public enum SquawkType {
	REMINDER,
	TASK
}
