/*
 * Holds shared push constants: one integer value and one command string.
 */
package com.wellavan.lightapp.xgpush.constants;

public class XGPushConstants {

	public static final int PUSH_BULIDID_ONE = 1;
	public static final String ACTIVE_LOCATION = "CMD:ACTIVE_LOCATION";

}
