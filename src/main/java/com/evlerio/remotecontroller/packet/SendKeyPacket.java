/*
 * Assembles a full packet as an RCHeader of type 4, then a SendKeyHeader, then the KeyEventData
 * payload, and parses received packets of that shape. buildPacket makes a request with a fresh,
 * registered id. The private builders produce the same layout for a given id or for an optional
 * payload. parsePacket skips a 3-byte RCHeader, decodes the 7-byte SendKeyHeader and dispatches on
 * its code: requests are parsed as key fields, and replies as a code byte plus text. The header
 * and keyData fields hold the results of the most recent build or parse.
 */
package com.evlerio.remotecontroller.packet;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.DataPacket;

/**
 * 一次发送的完整数据包<br>
 * 由RCHeader、SendKeyHeader和KeyEventData构成
 */
public final class SendKeyPacket extends DataPacket {
    private String tag = "SendKeyPacket";

    public SendKeyHeader header = null;
    public KeyEventData keyData = null;

    /** Build a response packet for the given id */
    private int buildPacketWithCode(int id, KeyEventData keyData) {
        int result = 0;

        byte[] dataTmp = null;
        short size = 0;

        if (keyData != null) {
            dataTmp = keyData.data;
            if (dataTmp == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }

            // The cast to short wraps payloads longer than 32767 bytes.
            size = (short)dataTmp.length;
        }
        
        header = new SendKeyHeader(id, size);
        if (header.data == null) {
        	AirkanLog.logError(tag, "send key header is null");
        	return -1;
        }
        
        // The RCHeader length covers the 7 SendKeyHeader bytes plus the payload; for example, 58
        // bytes of key data give 65.
        RCHeader rcHeader = new RCHeader((byte) 4, (short)    
        		(header.data.length + size));
        if (rcHeader.data == null) {
        	AirkanLog.logError(tag, "rc header is null");
        	return -1;
        }
        
        // With no payload, only the two headers are joined.
        if (size == 0) {
            this.data = ByteUtils.concat(rcHeader.data, header.data);
        }
        else {
        	this.data = ByteUtils.concat(rcHeader.data, header.data, dataTmp);
        }

        return result;
    }

    /** Build a response packet for the given id */
    private int buildResponsePacket(int id, KeyEventData keyData) {
        int result = 0;

        byte[] dataTmp = null;
        short size = 0;

        if (keyData != null) {
            dataTmp = keyData.data;
            if (dataTmp == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }

            size = (short)dataTmp.length;
        }
        
        header = new SendKeyHeader(id, size);
        if (header.data == null) {
        	AirkanLog.logError(tag, "send key header is null");
        	return -1;
        }
        
        RCHeader rcHeader = new RCHeader((byte) 4, (short)    
        		(header.data.length + size));
        if (rcHeader.data == null) {
        	AirkanLog.logError(tag, "rc header is null");
        	return -1;
        }
        
        if (size == 0) {
            this.data = ByteUtils.concat(rcHeader.data, header.data);
        }
        else {
        	this.data = ByteUtils.concat(rcHeader.data, header.data, dataTmp);
        }

        return result;
    }


    /**
     * Like buildPacket, but accepts a null keyData. It uses the request constructor, so it also
     * takes a new id and registers it.
     */
    private int buildCodedPacket(KeyEventData keyData) {
        int result = 0;

        byte[] dataTmp = null;
        short size = 0;

        if (keyData != null) {
            dataTmp = keyData.data;
            if (dataTmp == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }

            size = (short)dataTmp.length;
        }
        
        header = new SendKeyHeader(size);
        if (header.data == null) {
        	AirkanLog.logError(tag, "send key header is null");
        	return -1;
        }
        
        RCHeader rcHeader = new RCHeader((byte) 4, (short)    
        		(header.data.length + size));
        if (rcHeader.data == null) {
        	AirkanLog.logError(tag, "rc header is null");
        	return -1;
        }
        
        if (size == 0) {
            this.data = ByteUtils.concat(rcHeader.data, header.data);
        }
        else {
        	this.data = ByteUtils.concat(rcHeader.data, header.data, dataTmp);
        }

        return result;
    }
    
    /** Build a request packet for the given key data */
    public final int buildPacket(KeyEventData data) {
        int result = -1;

        byte[] dataTmp = data.data;
        if(dataTmp == null) {
            AirkanLog.logError(tag, "data is null");
            return result;
        }

        short size = (short)dataTmp.length;
        header = new SendKeyHeader(size);
        if (header.data == null) {
        	AirkanLog.logError(tag, "send key header is null");
        	return result;
        }
        
        RCHeader rcHeader = new RCHeader((byte) 4, (short)    
        		(header.data.length + size));
        if (rcHeader.data == null) {
        	AirkanLog.logError(tag, "rc header is null");
        	return result;
        }
        
        result = 0;
        if (size == 0) {
            this.data = ByteUtils.concat(rcHeader.data, header.data);
        }
        else {
        	this.data = ByteUtils.concat(rcHeader.data, header.data, dataTmp);
        }

        return result;
    }

    /** Parse a received packet */
    private int parsePacket(byte[] packet) {
        int result = -1;
        
        // Ten bytes are the minimum: the 3-byte RCHeader plus the 7-byte SendKeyHeader.
        if (packet == null || packet.length < 3 + 7) {
        	return result;
        }
        
        // skip the RCHeader, read SendKeyHeader
        byte[] headerBytes = new byte[7];
        System.arraycopy(packet, 3, headerBytes, 0, 7);
        header = new SendKeyHeader(headerBytes);
        int textLength = header.length;
        
        // a packet minimun size: 
        // 3       7       dataLength
        // RCHeader + SendKeyHeader + ExtraData
        if (textLength < 0 || 3 + 7 + textLength > packet.length) {
        	return result;
        }
        
        // read extra data
        byte[] extraData;
        switch (header.code) {
        case 1:
        	extraData = new byte[textLength];
            System.arraycopy(packet, 10, extraData, 0, textLength);
            this.keyData = new KeyEventData();
            // keyData is replaced even when parsing fails, so on -1 it may hold partly parsed
            // fields.
            if (this.keyData.parseFields(extraData) >= 0) {
            	result = 1;
            }
        	break;
        case 2:
        	extraData = new byte[textLength];
            System.arraycopy(packet, 10, extraData, 0, textLength);
            this.keyData = new KeyEventData();
        	// Reply payloads use the code/text layout of KeyEventData: the first byte is the code
        	// and the rest is text. An empty payload leaves code 0 and text null.
        	if (textLength > 0) {
        		this.keyData.code = extraData[0];
        	}
        	if (textLength > 1) {
        		byte[] textData = new byte[textLength - 1];
                System.arraycopy(extraData, 1, textData, 0, extraData.length - 1);
                this.keyData.text = new String(textData);
        	}  
        	
        	result = 2;
        	break;
        default:
        	break;
        }

        return result;
    }

    private SendKeyHeader getHeader() {

        return header;
    }

    private KeyEventData getData() {

        return keyData;
    }
}
