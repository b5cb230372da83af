package com.elvora.control;

/**
 * This class, holds up all of the definitions for error codes handled and
 * thrown by the UEI Blaster SDK. Any methods implemented by the SDK should
 * return one of the following codes back to the application for error reporting
 * purposes. More documentation about individual error codes are given below.
 */
public final class ResultCodes {

	/** Function failed, general error. */
	public static final int error = 1;

	/** Requested item was not found. */
	public static final int notFound = 2;

	/** Reserved code without a status message. */
	public static final int reserved3 = 3;

	/** Reserved code without a status message. */
	public static final int reserved4 = 4;

	/**
	 * Requested item already exists and cannot be added.
	 */
	public static final int duplicate = 5;

	/**
	 * Session ID is invalid or does not exist.
	 */
	public static final int invalidSessionId = 6;

	/** Not enough memory to complete this request. */
	public static final int outOfMemory = 7;

	/**
	 * Device limit for this session has already been reached and cannot add
	 * more devices.
	 */
	public static final int maxDevices = 8;

	/**
	 * Quickset services are not ready to perform this operation.
	 */
	public static final int notReady = 9;

	/** Authentication key is invalid. */
	public static final int invalidAuthKey = 10;

	/** Device database could not be opened. */
	public static final int databaseOpenFailed = 11;

	/**
	 * Learning process failed.
	 */
	public static final int learningFailed = 12;

	/** Learning failed because of timeout. */
	public static final int learningTimedOut = 13;

	/** Learning operation was aborted. */
	public static final int learningAborted = 14;

	/**
	 * Cannot add more functions because the limit of learned functions has
	 * been reached.
	 */
	public static final int maxLearnedFunctions = 15;

	/** Model search is locked and cannot proceed. */
	public static final int modelSearchLocked = 16;

	/** Firmware update is in progress. */
	public static final int firmwareUpdating = 17;

	/** Firmware update failed because data provided is invalid. */
	public static final int invalidFirmwareData = 18;

	/**
	 * Firmware update failed because there was an invalid secure flash load
	 * command.
	 */
	public static final int invalidSecureFlashCommand = 19;

	/** Firmware update failed because bad memory was detected. */
	public static final int badMemory = 20;

	/** Firmware update timed out. */
	public static final int firmwareUpdateTimedOut = 21;

	/**
	 * Failed to authenticate user for online access.
	 */
	public static final int onlineAuthFailed = 22;

	/**
	 * Online service is not available
	 */
	public static final int onlineServiceUnavailable = 23;

	/**
	 * Online code is not supported
	 */
	public static final int onlineCodeUnsupported = 24;

	/**
	 * Access is denied
	 */
	public static final int onlineAccessDenied = 25;

	/**
	 * Parameters are invalid
	 */
	public static final int onlineParamsInvalid = 26;

	/**
	 * Access limit has reached
	 */
	public static final int onlineLimitReached = 27;

	/**
	 * IR port disabled.
	 */
	public static final int irPortDisabled = 28;

	/**
	 * Only part of the configuration was imported.
	 */
	public static final int partialConfigImported = 29;

	/**
	 * Device restored to default functions.
	 */
	public static final int restoredDefaults = 30;

	/**
	 * Device codeset is not found in DB
	 */
	public static final int codesetNotFound = 31;

	/**
	 * Device with learned codes deleted.
	 */
	public static final int customDeviceDeleted = 32;

	/**
	 * Maps a ResultCode to the according string message and returns it.
	 * 
	 * @param result
	 *            the result code
	 * @return the String value of the result code
	 */
	private static String getStatusMessage(int result) {
		// Starts at the default text, so every path returns a non-null message.
		String message = "Error";

		// The cases use literal numbers, not the named constants, so a renumbered constant must be
		// changed here too or its message goes out of step.
		switch (result) {
		// Zero is the success code, declared below this method with the negative codes.
		case 0:
			message = "Success";
			break;
		case 1:
			message = "Error";
			break;
		case 2:
			message = "Not found";
			break;
		// Code 5 is duplicate; codes 3 and 4 (reserved3 and reserved4) have no case and fall to
		// the default.
		case 5:
			message = "Duplcate";
			break;
		case 6:
			message = "Invalid Session ID";
			break;
		case 7:
			message = "Out of Memory in UEI Blaster";
			break;
		case 8:
			message = "Maximum Devices Allowed Has Reached";
			break;
		case 9:
			message = "Quickset Services are not ready";
			break;
		case 10:
			message = "Invalid Authentication Key";
			break;
		case 11:
			message = "Error on opening Database";
			break;
		case 12:
			message = "IR Learning is Failed";
			break;
		case 13:
			message = "IR Learning is Timed Out";
			break;
		case 14:
			message = "IR Learning is Aborted";
			break;
		case 15:
			message = "Maximum Learned Functions Allowed Has Reached";
			break;
		case 16:
			message = "Model Search is Locked";
			break;
		case 17:
			message = "Firmware update is in progress";
			break;
		case 18:
			message = "Invalid firmware data";
			break;
		case 19:
			message = "Invalid secure flash load command";
			break;
		case 20:
			message = "Bad memory";
			break;
		case 21:
			message = "Firmware update timed out";
			break;
		case 22:
			message = "Failed to authenticate user for online access.";
			break;
		case 23:
			message = "Online service is not available.";
			break;
		case 24:
			message = "Online code is not supported.";
			break;
		case 25:
			message = "Online access is denied.";
			break;
		case 26:
			message = "Online parameters are invalid.";
			break;
		case 27:
			message = "Online access limit has reached.";
			break;
		case 28:
			message = "IR Port is disabled.";
			break;
		case 29:
			message = "Partial configuration is imported!";
			break;
		case 30:
			message = "Device has restored to default functions.";
			break;
		// Codes 29 to 32 report a completed action with a side effect, yet they share this mapping
		// with the failures.
		case 31:
			message = "Device codeset is not found in DB.";
			break;
		case 32:
			message = "Customized device with learned data is deleted.";
			break;
		// Negative codes are notActivated (-1) and notRegistered (-2), the only values below
		// success.
		case -1:
			message = "Quickset Services Not Activated";
			break;
		case -2:
			message = "Quickset Services Not Registered";
			break;
		// Any code without a case, such as 3, 4, 33 or -3, gets the same text as code 1, so the
		// message alone cannot tell an unknown code from a general error.
		default:
			message = "Error";
		}
		return message;
	}

	/**
	 * Declares that the Quickset services have not yet been activated.
	 */
	public static final int notActivated = -1;

	/**
	 * Declares that the Quickset services have not yet been registered.
	 */
	public static final int notRegistered = -2;

	/**
	 * Declares that everything is okay. This value will only be returned if no
	 * error has occurred.
	 */
	public static final int success = 0;

}
