/*
 * Translates raw status codes into ResultCode constants through one switch.
 */
package com.ixsavo.device;

/**
 * Maps raw status codes to ResultCode values; unknown codes become ERROR.
 */
final class KeyCodeMapper {

	public static int mapKeyCode(int code) {
		int result = ResultCode.ERROR;

		// Codes 0 and 7 to 15 map to ResultCode values with the same number, while 28 maps to
		// IR_PORT_DISABLED, which is 18. Any other code, including 1, 17 or 18 itself, falls
		// through to ERROR.
		switch (code) {
			case 0:
				result = ResultCode.SUCCESS;
				break;
			case 7:
				result = ResultCode.OUT_OF_MEMORY;
				break;
			case 8:
				result = ResultCode.MAX_DEVICES_REACHED;
				break;
			case 9:
				result = ResultCode.SDK_NOT_READY;
				break;
			case 10:
				result = ResultCode.INVALID_AUTH_KEY;
				break;
			case 11:
				result = ResultCode.DB_OPEN_ERROR;
				break;
			case 12:
				result = ResultCode.IR_LEARN_FAILED;
				break;
			case 13:
				result = ResultCode.IR_LEARN_TIMEOUT;
				break;
			case 14:
				result = ResultCode.IR_LEARN_ABORTED;
				break;
			case 15:
				result = ResultCode.MAX_LEARNED_REACHED;
				break;
			case 28:
				result = ResultCode.IR_PORT_DISABLED;
				break;
			default:
				break;
		}
		
		return result;
	}
}
