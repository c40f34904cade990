/*
 * Public static string keys for the active flag, account name and list id.
 */
package com.dalbetia.squawk.utilities;

public class GTaskIntegrationUtilities {
	public static String GTASK_ACTIVE = "gtask_active";
	public static String GTASK_ACCOUNT_NAME = "gtask_account_name";
	public static String GTASK_LIST_ID = "gtask_list_id";
}
