/*
 * Integer result codes, with describeResult turning each into a fixed English message;
 * KeyCodeMapper converts raw codes into these values.
 */
package com.ixsavo.device;

public final class ResultCode {
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
    public static final int OUT_OF_MEMORY = 7;
    public static final int MAX_DEVICES_REACHED = 8;
    public static final int SDK_NOT_READY = 9;
    public static final int INVALID_AUTH_KEY = 10;

    public static final int DB_OPEN_ERROR = 11;
	public static final int IR_LEARN_FAILED  = 12;
	public static final int IR_LEARN_TIMEOUT = 13;
	public static final int IR_LEARN_ABORTED = 14;
	/**
	 * Derived values: 14+1 is 15, 14+3 is 17 and 14+4 is 18, and no constant equals 16.
	 */
	public static final int MAX_LEARNED_REACHED = 14+1;
	public static final int CANNOT_DELETE_DEVICE = 14+3;
	public static final int IR_PORT_DISABLED = 14 + 4;

	/**
	 * This function returns the status of result
	 * 
	 * @param code - result code returns by individual functions.
	 * @return value - status of result
	 */
	public static String describeResult(int code) {
		// This default covers any code without a case, so 16 or -1 gives "Error.", the same text
		// as ERROR. Case labels must be distinct or the switch won't compile, so a new constant
		// that reuses an existing value cannot be added here.
		String value = "Error.";

		switch (code) {
		case SUCCESS:
			value = "Success.";
			break;
		case ERROR:
			value = "Error.";
			break;
		case OUT_OF_MEMORY:
			value = "Out of Memory in IRBlaster.";
			break;
		case MAX_DEVICES_REACHED:
			value = "Maximum devices allowed has reached.";
			break;
		case SDK_NOT_READY:
			value = "SDK services are not ready during the initialization process.";
			break;
		case INVALID_AUTH_KEY:
			value = "Invalid Authentication Key.";
			break;
		case DB_OPEN_ERROR:
			value = "Error occurred while opening database.";
			break;
		case IR_LEARN_FAILED:
			value = "IR learning is failed.";
			break;
		case IR_LEARN_TIMEOUT:
			value = "IR learning is timed out.";
			break;
		case IR_LEARN_ABORTED:
			value = "IR learning is aborted.";
			break;
		case MAX_LEARNED_REACHED:
			value = "Maximum learned functions allowed has reached.";
			break;
		case CANNOT_DELETE_DEVICE:
			value = "Cannot delete this device.";
			break;
		case IR_PORT_DISABLED:
			value = "IR port is disabled by MDM policy.";
			break;
		}

		return value;
	}
	
}
