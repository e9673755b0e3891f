package com.bixolon.constant;

interface CommonConst
{
	public static final int BXLERR = 100; // Normal Error

	/**
	 * Extended errors get a separate base, 200, clear of the 101 to 116 normal range.
	 */
	public static final int BXLERREXT = 200; // Extended Error

	/*
	 *  Result codes 
	 */
	public static final int BXL_SUCCESS = 0;

	/**
	 * Each code is BXLERR plus a fixed step, e.g. BXL_E_TIMEOUT = 100 + 12 = 112. Changing BXLERR
	 * or a step renumbers these codes. Normal errors span 101 to 116.
	 */
	public static final int BXL_E_CLOSED = BXLERR + 1; 		// The object is not open (ErrorCode member only).

	public static final int BXL_E_CLAIMED = BXLERR + 2; 	// The object is claimed (ErrorCode member only).

	public static final int BXL_E_NOTCLAIMED = BXLERR + 3; 	// Attempt to use a device which is not claimed (ErrorCode member only).

	public static final int BXL_E_NOSERVICE = BXLERR + 4; 	// Cannot find jpos95 service.

	public static final int BXL_E_DISABLED = BXLERR + 5; 	// Attempt to use a device which is disabled (ErrorCode member only).

	public static final int BXL_E_ILLEGAL = BXLERR + 6; 	// The request contains illegal call

	public static final int BXL_E_NOHARDWARE = BXLERR + 7; 	// The device is not physically connected.

	public static final int BXL_E_OFFLINE = BXLERR + 8; 	// The device offline.

	public static final int BXL_E_NOEXIST = BXLERR + 9; 	// The service or resource could not be found.

	public static final int BXL_E_EXISTS = BXLERR + 10; 	// The object already exists.

	public static final int BXL_E_FAILURE = BXLERR + 11; 	// An unrecoverable error with the device.

	public static final int BXL_E_TIMEOUT = BXLERR + 12; 	// The request timed out ( waited the JPOS_PROP_DEVICETIMEOUT tims ).

	public static final int BXL_E_BUSY = BXLERR + 13; 		// The device is busy.

	public static final int BXL_E_EXTENDED = BXLERR + 14; 	// Microsoft(R) Windows(R) only.

	public static final int BXL_E_DEPRECATED = BXLERR + 15; // The requested method has been deprecated.

	public static final int BXL_E_NOTSUPPORTED = BXLERR + 16; 	// The device/service does not support the requested data.

}
