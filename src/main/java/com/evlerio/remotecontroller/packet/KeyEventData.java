/*
 * Turns the fields of an Android KeyEvent into a byte payload kept in the inherited data field,
 * and parses such a payload back into fields and a rebuilt KeyEvent. Each field is written as a
 * one-byte subcode followed by its value: 4 bytes for ints, 8 for longs, or a 2-byte length and
 * the raw bytes for strings. The public KeyEvent-plus-extra constructor copies the event and calls
 * getData, which joins the encoded fields in a fixed order. On the receiving side, callers create
 * an empty instance and call parseFields, which accepts the fields in any order. A second form
 * stores just one code byte followed by text bytes, and reply packets use it.
 */
package com.evlerio.remotecontroller.packet;

import android.view.KeyEvent;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;

/**
 * 跟KeyEvent有关的数据
 */
public final class KeyEventData extends DataPacket {
    /**
     * Log tag for every parse error reported by parseFields.
     */
    private String tag = "SendKeyData";
    
    // 对应于data的subcode字段
    private final static byte META_STATE = 1;
    private final static byte ACTION = 2;
    private final static byte KEYCODE = 3;
    private final static byte SCANCODE = 4;
    private final static byte REPEAT_COUNT = 5;
    private final static byte FLAGS = 6;
    private final static byte DOWN_TIME = 7;
    private final static byte EVENT_TIME = 8;
    private final static byte CHARACTERS = 9;
    private final static byte DEVICE_ID = 10;
    private final static byte SOURCE = 11;
    /**
     * EXTRA carries the caller-supplied extra string rather than a KeyEvent property.
     */
    private final static byte EXTRA = 12;
    
    /**
     * These mirror the KeyEvent properties. They are filled either from a KeyEvent in the
     * constructors or by parseFields, which leaves any field absent from the payload at its
     * previous value (0 or null on a fresh instance).
     */
    private int metaState;
    private int action;
    private int keyCode;
    private int scanCode;
    private int repeatCount;
    private int flags;
    private long downTime;
    private long eventTime;
    private String characters;
    private int deviceId;
    private int source;
    private String extra;

    /**
     * Public so that SendKeyPacket.parsePacket can fill code and text directly from a reply
     * payload without going through parseFields.
     */
    public byte code = 0;
    public String text = null;
    /**
     * Stays null until parseFields reaches its end without an error.
     */
    private KeyEvent keyEvent = null;

    /**
     * Code/text layout: the code byte, then the text bytes in the platform default charset. For
     * example, code 2 with text "ok" gives 3 bytes, and a null text gives a single byte.
     */
    private KeyEventData(byte code, String text) {
        super();

        this.code = code;
        this.text = text;

        byte[] tmp = new byte[1];
        tmp[0] = this.code;
        if (this.text != null) {
            this.data = ByteUtils.concat(tmp, this.text.getBytes());
        }
        else {
            this.data = tmp.clone();
        }
    }
    
    /**
     * Leaves data unset; meant to be followed by parseFields on received bytes.
     */
    public KeyEventData() {
    	super();
    	
    }
    
    /** Construct from KeyEvent */
    private KeyEventData(KeyEvent keyEvent) {
    	super();
    	
    	metaState = keyEvent.getMetaState();
    	action = keyEvent.getAction();
    	keyCode = keyEvent.getKeyCode();
    	scanCode = keyEvent.getScanCode();
    	repeatCount = keyEvent.getRepeatCount();
    	flags = keyEvent.getFlags();
    	downTime = keyEvent.getDownTime();
    	eventTime = keyEvent.getEventTime();
    	characters = keyEvent.getCharacters();
    	deviceId = keyEvent.getDeviceId();
    	source = keyEvent.getSource();
    	
    	// Called for its side effect of assigning data; the returned array is the same one.
    	getData();
    }
    
    /** Construct from KeyEvent */
    public KeyEventData(KeyEvent keyEvent, String extra) {
    	super();
    	
    	metaState = keyEvent.getMetaState();
    	action = keyEvent.getAction();
    	keyCode = keyEvent.getKeyCode();
    	scanCode = keyEvent.getScanCode();
    	repeatCount = keyEvent.getRepeatCount();
    	flags = keyEvent.getFlags();
    	downTime = keyEvent.getDownTime();
    	eventTime = keyEvent.getEventTime();
    	characters = keyEvent.getCharacters();
    	deviceId = keyEvent.getDeviceId();
    	source = keyEvent.getSource();
    	// Stored before getData runs so that a non-empty extra is included as an EXTRA field.
    	this.extra = extra;
    	
    	getData();
    }
    
    /**
     * The eight int fields take 5 bytes each and the two long fields 9 bytes each, so the fixed
     * part is always 40 + 18 = 58 bytes. Characters "ab" would add 1 + 2 + 2 = 5 bytes, giving 63.
     */
    private byte[] getData() {
    	byte[] metaStateD = encodeIntField(META_STATE, metaState);
    	byte[] actionD = encodeIntField(ACTION, action);
    	byte[] keyCodeD = encodeIntField(KEYCODE, keyCode);
    	byte[] scanCodeD = encodeIntField(SCANCODE, scanCode);
    	byte[] repeatCountD = encodeIntField(REPEAT_COUNT, repeatCount);
    	byte[] flagsD = encodeIntField(FLAGS, flags);
    	byte[] downTimeD = encodeLongField(DOWN_TIME, downTime);
    	byte[] eventTimeD = encodeLongField(EVENT_TIME, eventTime);
    	byte[] deviceIdD = encodeIntField(DEVICE_ID, deviceId);
    	byte[] sourceD = encodeIntField(SOURCE, source);
    	byte[] charactersD = new byte[0];
    	byte[] extraD = new byte[0];
    	// Null or empty strings are left out entirely, so the receiver sees no CHARACTERS or EXTRA
    	// subcode and keeps those fields null.
    	if ((characters != null) && (characters.length() > 0)) {
    		charactersD = encodeStringField(CHARACTERS, characters);
    	}
    	
    	if ((extra != null) && (extra.length() > 0)) {
    		extraD = encodeStringField(EXTRA, extra);
    	}
    	
    	// DEVICE_ID and SOURCE are written before CHARACTERS even though their subcodes are
    	// higher; this is fine because parseFields dispatches on each subcode, not on position.
    	data = ByteUtils.concat(metaStateD, actionD, keyCodeD, scanCodeD, repeatCountD, flagsD);
    	data = ByteUtils.concat(data, downTimeD, eventTimeD, deviceIdD, sourceD);
    	data = ByteUtils.concat(data, charactersD, extraD);
    	
    	new StringBuilder("make send data success. len:").append(data.length);
    	
    	return data;
    }
    
    /**
     * Produces a 2-byte subcode-plus-value pair; parseFields has no case for a 1-byte value.
     */
    private static byte[] encodeByteField(byte subcode, byte byteValue) {
    	byte[] result = new byte[2];
    	result[0] = subcode;
    	result[1] = byteValue;
    	
    	return result;
    }
    
    /**
     * Byte order is whatever ByteUtils.intToBytes uses; parseFields must decode with the matching
     * bytesToInt.
     */
    private static byte[] encodeIntField(byte subcode, int intValue) {
    	// Exactly 4 bytes are copied, so intToBytes must return at least 4 bytes or arraycopy
    	// throws.
    	byte[] byteValue = ByteUtils.intToBytes(intValue);
    	byte[] result = new byte[5];
    	result[0] = subcode;
    	System.arraycopy(byteValue, 0, result, 1, 4);
    	
    	return result;
    }
    
    /**
     * Nine bytes: the subcode, then 8 bytes from longToBytes, read back in parseFields with
     * bytesToLong.
     */
    private static byte[] encodeLongField(byte subcode, long longValue) {
    	byte[] byteValue = ByteUtils.longToBytes(longValue);
    	byte[] result = new byte[9];
    	result[0] = subcode;
    	System.arraycopy(byteValue, 0, result, 1, 8);
    	
    	return result;
    }
    
    /**
     * Layout is the subcode, a 2-byte length from shortToBytes, then the bytes in the default
     * charset; a null string yields a 3-byte field with length 0.
     */
    private static byte[] encodeStringField(byte subcode, String stringValue) {
    	byte[] byteValue;
    	if (stringValue != null) {
    		byteValue = stringValue.getBytes();
    	} else {
    		byteValue = new byte[0];
    	}
    	
    	// The cast to short means a string whose encoding exceeds 32767 bytes produces a negative
    	// length, which parseFields rejects.
    	byte[] length = ByteUtils.shortToBytes((short)byteValue.length);
    	byte[] result = new byte[byteValue.length + 1 + 2];
    	result[0] = subcode;
    	System.arraycopy(length, 0, result, 1, 2);
    	System.arraycopy(byteValue, 0, result, 1 + 2, byteValue.length);
    	
    	return result;
    }
    
    /**
     * Rebuilds data in the same code/text layout as the private code/text constructor and always
     * returns 0.
     */
    private int encodeCodeText() {

        byte[] tmp = new byte[1];
        tmp[0] = code;
        if (text != null) {
            data = ByteUtils.concat(tmp, text.getBytes());
        }
        else {
            data = tmp.clone();
        }

        return 0;
    }

    /**
     * Inverse of encodeCodeText. An empty array throws at data[0], and a one-byte array updates
     * code but leaves text unchanged.
     */
    private int decodeCodeText(byte[] data) {

        code = data[0];
        if (data.length > 1) {
        	byte[] textdata;
        	textdata = new byte[data.length - 1];
            System.arraycopy(data, 1, textdata, 0, data.length - 1);
            text = new String(textdata);
        }

        return 0;
    }

    /**
     * True when the subcode byte plus width value bytes fit. For example, buf length 5, index 0
     * and width 4 give 0 + 1 + 4 = 5 <= 5, so the field fits.
     */
    private static boolean hasField(byte[] buf, int index, int width) {
        return index + 1 + width <= buf.length;
    }

    private static byte readFirstByte(byte[] buf) {
        return buf[0];
    }

    /**
     * Expects the subcode at buf[0] and the int value at buf[1..4].
     */
    private static int readIntField(byte[] buf) {
    	byte[] intBuf = new byte[4];
    	
    	System.arraycopy(buf, 1, intBuf, 0, 4);
    	
    	return ByteUtils.bytesToInt(intBuf);
    }
    
    private static short readShortField(byte[] buf) {
    	byte[] shortBuf = new byte[2];
    	
    	System.arraycopy(buf, 1, shortBuf, 0, 2);
    	
        return ByteUtils.bytesToShort(shortBuf);
    }
    
    /**
     * Skips the subcode and 2-byte length and takes everything after them, ignoring the stored
     * length. A buffer shorter than 3 bytes makes the array size negative and throws.
     */
    private static String readStringField(byte[] buf) {
    	byte[] stringBuf = new byte[buf.length - 3];
    	
    	System.arraycopy(buf, 3, stringBuf, 0, stringBuf.length);
    	
    	String stringValue = new String(stringBuf);
    	
        return stringValue;
    }
    
    private static byte readCode(byte[] buf) {

        return buf[0];
    }
    
    private String getExtra() {
    	return extra;
    }

    private String getText() {

        return text;
    }

    private byte getCode() {

        return code;
    }
    
    /**
     * Returns null until parseFields has completed successfully.
     */
    private KeyEvent getKeyEvent() {
    	return keyEvent;
    }
    
    /**
     * Returns 0 on success and -1 on the first error. Each pass reads the subcode at index, checks
     * that its value fits, decodes it into the matching field and advances index past the subcode
     * and value. A repeated subcode overwrites the earlier value, and an unknown subcode stops
     * parsing at once. An empty array skips the loop and builds a KeyEvent from the current field
     * values.
     */
    public final int parseFields(byte[] device) {
    	int result = 0;
    	byte[] byteValue;
    	byte[] shortValue;
    	short length;
    	String stringValue;
    	int index = 0;
    	while (index < device.length) {
	    	switch (device[index]) {
	    	case META_STATE:
	    		// Rejects a truncated value before arraycopy could read past the end of the array.
	    		if (!hasField(device, index, 4)) {
	    			AirkanLog.logError(tag, "data length error during parsing meta state");
	    			return -1;
	    		}
	    		byteValue = new byte[4];
	    		System.arraycopy(device, index + 1, byteValue, 0, 4);
	    		this.metaState = ByteUtils.bytesToInt(byteValue);
	    		
	    		new StringBuilder("mMetaState:").append(metaState);
	    		
	    		index += 1 + 4;
	    		break;
	    	case ACTION:
	    		if (!hasField(device, index, 4)) {
	    			AirkanLog.logError(tag, "data length error during parsing action");
	    			return -1;
	    		}
	    		byteValue = new byte[4];
	    		System.arraycopy(device, index + 1, byteValue, 0, 4);
	    		this.action = ByteUtils.bytesToInt(byteValue);
	    		
	    		new StringBuilder("mAction:").append(action);
	    		
	    		index += 1 + 4;
	    		break;
	    	case KEYCODE:
	    		if (!hasField(device, index, 4)) {
	    			AirkanLog.logError(tag, "data length error during parsing key code");
	    			return -1;
	    		}
	    		byteValue = new byte[4];
	    		System.arraycopy(device, index + 1, byteValue, 0, 4);
	    		this.keyCode = ByteUtils.bytesToInt(byteValue);
	    		
	    		new StringBuilder("mKeyCode:").append(keyCode);
	    		
	    		index += 1 + 4;
	    		break;
	    	case SCANCODE:
	    		if (!hasField(device, index, 4)) {
	    			AirkanLog.logError(tag, "data length error during parsing scan code");
	    			return -1;
	    		}
	    		byteValue = new byte[4];
	    		System.arraycopy(device, index + 1, byteValue, 0, 4);
	    		this.scanCode = ByteUtils.bytesToInt(byteValue);
	    		
	    		new StringBuilder("mScanCode:").append(scanCode);
	    		
	    		index += 1 + 4;
	    		break;
	    	case REPEAT_COUNT:
	    		if (!hasField(device, index, 4)) {
	    			AirkanLog.logError(tag, "data length error during parsing repeat count");
	    			return -1;
	    		}
	    		byteValue = new byte[4];
	    		System.arraycopy(device, index + 1, byteValue, 0, 4);
	    		this.repeatCount = ByteUtils.bytesToInt(byteValue);
	    		
	    		new StringBuilder("mRepeatCount:").append(repeatCount);
	    		
	    		index += 1 + 4;
	    		break;
	    	case FLAGS:
	    		if (!hasField(device, index, 4)) {
	    			AirkanLog.logError(tag, "data length error during parsing flags");
	    			return -1;
	    		}
	    		byteValue = new byte[4];
	    		System.arraycopy(device, index + 1, byteValue, 0, 4);
	    		this.flags = ByteUtils.bytesToInt(byteValue);
	    		
	    		new StringBuilder("mFlags:").append(flags);
	    		
	    		index += 1 + 4;
	    		break;
	    	case DOWN_TIME:
	    		if (!hasField(device, index, 8)) {
	    			AirkanLog.logError(tag, "data length error during parsing down time");
	    			return -1;
	    		}
	    		byteValue = new byte[8];
	    		System.arraycopy(device, index + 1, byteValue, 0, 8);
	    		this.downTime = ByteUtils.bytesToLong(byteValue);
	    		
	    		new StringBuilder("mDownTime:").append(downTime);
	    		
	    		index += 1 + 8;
	    		break;
	    	case EVENT_TIME:
	    		if (!hasField(device, index, 8)) {
	    			AirkanLog.logError(tag, "data length error during parsing event time");
	    			return -1;
	    		}
	    		byteValue = new byte[8];
	    		System.arraycopy(device, index + 1, byteValue, 0, 8);
	    		eventTime = ByteUtils.bytesToLong(byteValue);
	    		
	    		new StringBuilder("mEventTime:").append(eventTime);
	    		
	    		index += 1 + 8;
	    		break;
	    	case DEVICE_ID:
	    		if (!hasField(device, index, 4)) {
	    			AirkanLog.logError(tag, "data length error during parsing device id");
	    			return -1;
	    		}
	    		byteValue = new byte[4];
	    		System.arraycopy(device, index + 1, byteValue, 0, 4);
	    		this.deviceId = ByteUtils.bytesToInt(byteValue);
	    		
	    		new StringBuilder("mDeviceId:").append(deviceId);
	    		
	    		index += 1 + 4;
	    		break;
	    	case SOURCE:
	    		if (!hasField(device, index, 4)) {
	    			AirkanLog.logError(tag, "data length error during parsing source");
	    			return -1;
	    		}
	    		byteValue = new byte[4];
	    		System.arraycopy(device, index + 1, byteValue, 0, 4);
	    		this.source = ByteUtils.bytesToInt(byteValue);
	    		
	    		new StringBuilder("mSource:").append(source);
	    		
	    		index += 1 + 4;
	    		break;
	    	case CHARACTERS:
	    		if (!hasField(device, index, 2)) {
	    			AirkanLog.logError(tag, "data length error during parsing characters");
	    			return -1;
	    		}
	    		shortValue = new byte[2];
	    		System.arraycopy(device, index + 1, shortValue, 0, 2);
	    		length = ByteUtils.bytesToShort(shortValue);
	    		// index already points at the string bytes here, so the bounds check below is
	    		// relative to the string start. For example, with 10 bytes total, a CHARACTERS
	    		// field at 0 and length 7 puts index at 3, and 3 + 7 = 10 passes.
	    		index += 1 + 2;

                // A length with the high bit set decodes as negative. This break only leaves the
                // switch, and the result check after it then returns -1.
                if (length < 0) {
                    AirkanLog.logError(tag, "invalid data length error during parsing characters");
                    result = -1;
                    break;
                }
	    		if (length + index <= device.length) {
                    // Decoded with the default charset, matching getBytes in encodeStringField.
                    stringValue = new String(device, index, length);
                    this.characters = stringValue;
                    index += length;
                }
                else {
                    AirkanLog.logError(tag, "data length error during parsing characters");
                    result = -1;
                    break;
		    	}
	    		
	    		break;
	    	case EXTRA:
	    		if (!hasField(device, index, 2)) {
	    			AirkanLog.logError(tag, "data length error during parsing extra");
	    			return -1;
	    		}
	    		shortValue = new byte[2];
	    		System.arraycopy(device, index + 1, shortValue, 0, 2);
	    		length = ByteUtils.bytesToShort(shortValue);
	    		index += 1 + 2;

                // Same negative-length handling as for CHARACTERS.
                if (length < 0) {
                    AirkanLog.logError(tag, "invalid data length error during parsing extra");
                    result = -1;
                    break;
                }
	    		// Same bounds rule as CHARACTERS: the string must end at or before the end of
	    		// device.
	    		if (length + index <= device.length) {
                    stringValue = new String(device, index, length);
                    this.extra = stringValue;
                    index += length;
                }
                else {
                    AirkanLog.logError(tag, "data length error during parsing extra");
                    result = -1;
                    break;
		    	}
	    		
	    		break;
	    	// Any byte that is not a known subcode, including stray padding, fails the whole
	    	// parse.
	    	default:
	    		AirkanLog.logError(tag, "subcode error");
	    		return -1;
	    	}
    		// Catches the -1 set inside the string cases, where break exits only the switch and
    		// not the loop.
    		if (result == -1) {
    			return -1;
    		}
    	}
    	
    	// buildup KeyEvent
    	keyEvent = new KeyEvent(downTime, eventTime, action, keyCode, repeatCount, 
    			metaState, deviceId, scanCode, flags, source);
    	// Reached only when every subcode was parsed, so result is 0 and keyEvent has been built.
    	return result;
    }
}
