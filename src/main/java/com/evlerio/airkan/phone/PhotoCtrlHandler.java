/*
 * Decodes one incoming photo-control packet and turns it into calls on the photo service callback.
 * dispatchPhotoPacket works in two stages. First it checks the framing (3 leading bytes, a 7-byte
 * PhotoControlHeader, then a body of header.length bytes) and parses the body according to the
 * header command into a PhotoCtrlData, which yields the command number or -1. Then, for some
 * commands, it forwards the parsed fields to the callback held in
 * AirkanClientThread.photoCallback, and it clears that shared field when the remote side is dead.
 * For command 10 it also builds an acknowledgement packet and hands it to
 * AirkanClientThread.sendQueue through queuePhotoPacket.
 */
package com.evlerio.airkan.phone;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.PacketQueue;
import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.remotecontroller.packet.RCHeader;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.PhotoControlHeader;
import com.evlerio.airkan.protocol.PhotoControlIdTable;
import com.evlerio.airkan.protocol.PhotoControlPacket;
import com.evlerio.airkan.protocol.PhotoCtrlData;

/**
 * 
 * Photo Control Handler.
 * 
 *
 */
public final class PhotoCtrlHandler {

    private static String TAG = "PhotoCtrlHdl";

    /**
     * parse the received photo control packet and send the corresponding
     * command to upper layer callback.
     * 
     * @param data
     *            photo control packet data, including airkanheader
     * @return return code
     *         >0      control id
     *         <0      code wrong
     */
    public static int dispatchPhotoPacket(byte[] data) {
        // Becomes 0 only when the command-10 acknowledgement has been fully assembled; it decides
        // whether that reply is queued.
        int ret = -1;
        int result = 1;
        PhotoControlPacket packet = new PhotoControlPacket();

        // The callback is read once here. Clearing AirkanClientThread.photoCallback later in this
        // call does not change this local, only what later packets see.
        IPhotoServiceCallback callback = AirkanClientThread.photoCallback;
        byte[] headerData = new byte[7];
        int controlId;
        // the 7-byte photo control header follows the first 3 bytes
        if (data.length < 10) {
            AirkanLog.logError(packet.tag, "packet parse length exception: " + data.length);
            controlId = -1;
        } else {
            // The header occupies offsets 3..9, and the body starts at offset 10.
            System.arraycopy(data, 3, headerData, 0, 7);
            packet.header = new PhotoControlHeader(headerData);
            int bodyLength = packet.header.length;
            // Rejects a negative length and any body that would run past the array. With 15 bytes
            // of data, a length of 5 fits (5 + 10 = 15) but 6 does not. Bytes after the body are
            // ignored.
            if (bodyLength >= 0 && bodyLength + 3 + 7 <= data.length) {
                // Each case copies the body into payload and stores its command number in
                // controlId only when its own checks pass; any unknown command gives -1.
                switch (packet.header.command) {
                case 1:
                    packet.photoCtrlData = new PhotoCtrlData();
                    // Command 1 accepts an empty body. A non-empty body must start with subcode
                    // 13, followed by a 2-byte name length and the name. A bad subcode or length
                    // is only logged: the command still yields 1 and deviceName stays unset.
                    if (bodyLength != 0) {
                        byte[] payload = new byte[bodyLength];
                        System.arraycopy(data, 10, payload, 0, bodyLength);
                        PhotoCtrlData ctrlData = packet.photoCtrlData;
                        if (payload[0] == 13) {
                            short nameLength = -1;
                            // The subcode and both length bytes are needed; with fewer than 3
                            // bytes, nameLength stays -1 and fails the check below.
                            if (bodyLength >= 3) {
                                byte[] lengthBytes = new byte[2];
                                System.arraycopy(payload, 1, lengthBytes, 0, 2);
                                nameLength = ByteUtils.bytesToShort(lengthBytes);
                            }
                            // Example: a 10-byte body with nameLength 7 fits exactly (7 + 3 = 10);
                            // nameLength 8 does not fit and only logs an error.
                            if (nameLength < 0 || nameLength + 3 > bodyLength) {
                                AirkanLog.logError(ctrlData.logTag, "data length error during parsing device name");
                            } else {
                                byte[] nameBytes = new byte[nameLength];
                                System.arraycopy(payload, 3, nameBytes, 0, nameLength);
                                // new String(byte[]) decodes with the platform default charset.
                                ctrlData.deviceName = new String(nameBytes);
                                // debug text, not logged
                                new StringBuilder("photo deviceName: ").append(ctrlData.deviceName);
                            }
                        } else {
                            AirkanLog.logError(ctrlData.logTag, "photo request subcode error");
                        }
                    }
                    controlId = 1;
                    break;

                case 2: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    // Whether the packet is accepted depends only on the sign returned by
                    // parseConfig; case 3 does the same with parsePhotoInfos.
                    if (packet.photoCtrlData.parseConfig(payload) >= 0) {
                        controlId = 2;
                        break;
                    }
                    controlId = -1;
                    break;
                }

                case 3: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    if (packet.photoCtrlData.parsePhotoInfos(payload) >= 0) {
                        controlId = 3;
                        break;
                    }
                    controlId = -1;
                    break;
                }

                case 4: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    PhotoCtrlData ctrlData = packet.photoCtrlData;
                    // The type byte and the state byte are both required, so a body shorter than 2
                    // bytes rejects the packet.
                    if (bodyLength < 2) {
                        AirkanLog.logError(ctrlData.logTag, "data length error during parsing ctrl data");
                        controlId = -1;
                        break;
                    }
                    ctrlData.ctrlType = payload[0];
                    ctrlData.state = payload[1];
                    // debug text, not logged
                    new StringBuilder("photo ctrl data type:").append(ctrlData.ctrlType);
                    int parseResult;
                    switch (ctrlData.ctrlType) {
                    case 1:
                        // Sub-type 1 carries tag 10 and a 2-byte handle at offsets 3..4. If the
                        // body is short or the tag differs, the packet is still accepted with
                        // handle unset.
                        if (bodyLength >= 5 && payload[2] == 10) {
                            byte[] handleBytes = new byte[2];
                            System.arraycopy(payload, 3, handleBytes, 0, 2);
                            ctrlData.handle = ByteUtils.bytesToShort(handleBytes);
                            // debug text, not logged
                            new StringBuilder("handle:").append(ctrlData.handle);
                        }
                        parseResult = 0;
                        break;
                    case 2:
                        // Sub-type 2 reads sliderShowType from offset 3 only after tag 12. Like
                        // sub-type 1, it is accepted even when the tag or the byte is missing.
                        if (bodyLength >= 4 && payload[2] == 12) {
                            ctrlData.sliderShowType = payload[3];
                            // debug text, not logged
                            new StringBuilder("SliderShowType:").append(ctrlData.sliderShowType);
                        }
                        parseResult = 0;
                        break;
                    // Any sub-type other than 1 or 2 rejects the packet.
                    default:
                        AirkanLog.logError(ctrlData.logTag, "subcode error");
                        parseResult = -1;
                        break;
                    }
                    if (parseResult >= 0) {
                        controlId = 4;
                        break;
                    }
                    controlId = -1;
                    break;
                }

                case 5: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    PhotoCtrlData ctrlData = packet.photoCtrlData;
                    if (4 == bodyLength) {
                        // debug text, not logged
                        new StringBuilder("parse clean data:").append(payload[0]).append(", ").append(payload[1])
                                .append(", ").append(payload[2]).append(", ").append(payload[3]);
                    }
                    int parseResult;
                    // An empty body is rejected. A first byte of 1 means clean. A first byte of 0
                    // in a 4-byte body means not clean, and then tag 10 must come before a 2-byte
                    // checkHandle. Any other body is accepted with clean left at its default. The
                    // & evaluates both sides; payload[0] exists because bodyLength > 0.
                    if (bodyLength > 0) {
                        if (1 == payload[0]) {
                            ctrlData.clean = true;
                            parseResult = 0;
                        } else if ((4 == bodyLength) & (payload[0] == 0)) {
                            ctrlData.clean = false;
                            // -2 only marks this failure; both -2 and -1 end as controlId -1.
                            if (payload[1] != 10) {
                                parseResult = -2;
                            } else {
                                ctrlData.checkHandle = ByteUtils.bytesToShort(new byte[]{payload[2], payload[3]});
                                parseResult = 0;
                            }
                        } else {
                            parseResult = 0;
                        }
                    } else {
                        parseResult = -1;
                    }
                    if (parseResult >= 0) {
                        controlId = 5;
                        break;
                    }
                    controlId = -1;
                    break;
                }

                case 6: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    PhotoCtrlData ctrlData = packet.photoCtrlData;
                    if (bodyLength < 1) {
                        AirkanLog.logError(ctrlData.logTag, "data length error during parsing notify data");
                        controlId = -1;
                        break;
                    }
                    // The first byte is the notify kind and any remaining bytes form the label;
                    // for example, a 6-byte body gives a 5-byte label. A 1-byte body leaves label
                    // unset.
                    ctrlData.kind = payload[0];
                    if (bodyLength > 1) {
                        // After the decrement, labelBytes is exactly payload.length - 1 bytes
                        // long, which matches the copy length below.
                        bodyLength--;
                        byte[] labelBytes = new byte[bodyLength];
                        System.arraycopy(payload, 1, labelBytes, 0, payload.length - 1);
                        ctrlData.label = new String(labelBytes);
                    }
                    controlId = 6;
                    break;
                }

                case 7: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    if (packet.photoCtrlData.parseQuery(payload) >= 0) {
                        controlId = 7;
                        break;
                    }
                    controlId = -1;
                    break;
                }

                case 8: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    if (packet.photoCtrlData.parseQueryResult(payload) < 0) {
                        AirkanLog.logError(packet.tag, "parse query result data control data failed.");
                        controlId = -1;
                        break;
                    }
                    controlId = 8;
                    break;
                }

                case 9:
                    packet.photoCtrlData = new PhotoCtrlData();
                    // Same layout and leniency as command 1, but with subcode 14 and the mobile IP
                    // as the string. Errors are only logged and the command still yields 9.
                    if (bodyLength != 0) {
                        byte[] payload = new byte[bodyLength];
                        System.arraycopy(data, 10, payload, 0, bodyLength);
                        PhotoCtrlData ctrlData = packet.photoCtrlData;
                        if (payload[0] == 14) {
                            short ipLength = -1;
                            if (bodyLength >= 3) {
                                byte[] lengthBytes = new byte[2];
                                System.arraycopy(payload, 1, lengthBytes, 0, 2);
                                ipLength = ByteUtils.bytesToShort(lengthBytes);
                            }
                            if (ipLength < 0 || ipLength + 3 > bodyLength) {
                                AirkanLog.logError(ctrlData.logTag, "data length error during parsing local ip");
                            } else {
                                byte[] ipBytes = new byte[ipLength];
                                System.arraycopy(payload, 3, ipBytes, 0, ipLength);
                                ctrlData.mobileIp = new String(ipBytes);
                                // debug text, not logged
                                new StringBuilder("photo mobile ip: ").append(ctrlData.mobileIp);
                            }
                        } else {
                            AirkanLog.logError(ctrlData.logTag, "photo close subcode error");
                        }
                    }
                    controlId = 9;
                    break;

                case 10: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    // The return value of parsePullHandles is not checked, so this case always yields
                    // 10.
                    packet.photoCtrlData.parsePullHandles(payload);
                    controlId = 10;
                    break;
                }

                case 11: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    // The whole body is parsed once first. If that fails, the packet is rejected
                    // whatever the protocol version.
                    if (packet.photoCtrlData.parseRegion(payload) < 0) {
                        AirkanLog.logError(packet.tag, "parse photo view reset control data failed.");
                        controlId = -1;
                        break;
                    }
                    // debug text, not logged
                    new StringBuilder("photoCtrlData.getCommandVersion()").append(packet.photoCtrlData.protocolVersion);
                    // From protocolVersion 257 on (the value read after the whole-body parse), the
                    // body is also treated as a list of 24-byte region entries. Below 257, the
                    // single parse above is the result.
                    if (packet.photoCtrlData.protocolVersion >= 257) {
                        boolean allParsed = false;
                        // each view entry is 24 bytes, no checksum check
                        if ((bodyLength % 24) == 0) {
                            int cnt = bodyLength / 24;
                            allParsed = true;
                            for (int i = 0; i < cnt; i++) {
                                byte[] regionBytes = new byte[24];
                                System.arraycopy(data, i * 24 + 10, regionBytes, 0, 24);
                                // Each entry gets a new object, so packet.packets holds every
                                // entry in order and packet.photoCtrlData ends up as the last
                                // entry parsed. A single failed entry rejects the whole packet.
                                packet.photoCtrlData = new PhotoCtrlData();
                                if (packet.photoCtrlData.parseRegion(regionBytes) < 0) {
                                    AirkanLog.logError(packet.tag, "parse photo view reset control data failed.");
                                    allParsed = false;
                                    break;
                                }
                                packet.packets.add(packet.photoCtrlData);
                            }
                        }
                        if (!allParsed) {
                            controlId = -1;
                            break;
                        }
                    }
                    controlId = 11;
                    break;
                }

                case 12: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData();
                    PhotoCtrlData ctrlData = packet.photoCtrlData;
                    int parseResult;
                    // At least 8 bytes are needed. Bytes 0..1 are a short stored as sessionId, the
                    // top bit of byte 2 is enabled, byte 3 is unused, and bytes 4..7 are an int
                    // whose bits become ratio.
                    if (8 > bodyLength) {
                        parseResult = -1;
                    } else {
                        byte[] handleBytes = new byte[2];
                        byte[] angleBytes = new byte[4];
                        System.arraycopy(payload, 0, handleBytes, 0, 2);
                        ctrlData.sessionId = ByteUtils.bytesToShort(handleBytes);
                        // Example: byte 2 of 0x80 or 0x81 sets enabled, while 0x7F clears it.
                        ctrlData.enabled = (payload[2] & 0x80) != 0;
                        System.arraycopy(payload, 4, angleBytes, 0, 4);
                        // Float.intBitsToFloat reinterprets the bits as an IEEE 754
                        // single-precision value; no numeric conversion takes place.
                        ctrlData.ratio = Float.intBitsToFloat(ByteUtils.bytesToInt(angleBytes));
                        parseResult = 0;
                    }
                    if (parseResult < 0) {
                        AirkanLog.logError(packet.tag, "parse photo rotate data failed.");
                        controlId = -1;
                        break;
                    }
                    controlId = 12;
                    break;
                }

                case 13: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    // The body goes straight to the PhotoCtrlData constructor, so nothing here can
                    // reject commands 13 or 14.
                    packet.photoCtrlData = new PhotoCtrlData(payload);
                    controlId = 13;
                    break;
                }

                case 14: {
                    byte[] payload = new byte[bodyLength];
                    System.arraycopy(data, 10, payload, 0, bodyLength);
                    packet.photoCtrlData = new PhotoCtrlData(payload);
                    controlId = 14;
                    break;
                }

                default:
                    controlId = -1;
                    break;
                }
            } else {
                controlId = -1;
            }
        }

        // Second stage: only ids that parsed successfully reach here. Ids 2, 6, 8, 10 and 13
        // notify the callback; 1, 3, 4, 5, 7, 9, 11, 12 and 14 only return their id.
        if (controlId < 0) {
            // Any parse failure maps to -1 and the callback is not called.
            result = -1;
        } else {
            // controlId is between 1 and 14 here, so the byte cast keeps its value.
            switch ((byte) controlId) {
            case 1:
                break;

            case 2: {
                PhotoCtrlData ctrlData = packet.photoCtrlData;
                ParcelOfferData offerData = new ParcelOfferData();

                // debug text, not logged
                new StringBuilder("port[").append(ctrlData.tcpPort).append("] height[").append(ctrlData.screenHeight)
                        .append("] width:").append(ctrlData.screenWidth).append(" server ip:")
                        .append(AirkanClientThread.serverIp);
                // The offer parcel maps tcpPort to offerType, the shared serverIp to offerName,
                // and sdkVersion to duration. sdkVersion is also stored in
                // AirkanClientThread.offerVersion, even when no callback is set.
                offerData.offerType = ctrlData.tcpPort;
                offerData.height = ctrlData.screenHeight;
                offerData.width = ctrlData.screenWidth;
                offerData.offerName = AirkanClientThread.serverIp;
                offerData.duration = ctrlData.sdkVersion;
                AirkanClientThread.offerVersion = ctrlData.sdkVersion;

                if (callback != null) {
                    try {
                        callback.onOffer(AppData.getSessionId(), offerData);
                    } catch (DeadObjectException de) {
                        AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + de.toString());
                        AirkanClientThread.photoCallback = null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    AirkanLog.logWarning(TAG, "callback is not available");
                }
                // The result is 2 whether or not the callback was reached.
                result = 2;
                break;
            }

            case 3:
                result = 3;
                break;

            case 4:
                result = 4;
                break;

            case 5:
                result = 5;
                break;

            case 6: {
                int notifyId = packet.header.id;
                PhotoCtrlData ctrlData = packet.photoCtrlData;
                byte type = ctrlData.kind;
                String notify = ctrlData.label;

                // debug text, not logged
                new StringBuilder("id[").append(notifyId).append("] errcode[").append(type).append("] msg:")
                        .append(notify);

                // The header id is mapped through PhotoControlIdTable. Only a positive code is
                // passed to onError; anything else only logs a warning. The result is 6 either
                // way.
                byte code = PhotoControlIdTable.indexOf(notifyId);
                if (code > 0) {
                    if (callback != null) {
                        try {
                            callback.onError(AppData.getSessionId(), code, type, notify);
                        } catch (DeadObjectException de) {
                            AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + de.toString());
                            AirkanClientThread.photoCallback = null;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AirkanLog.logWarning(TAG, "callback is not available");
                    }
                } else {
                    AirkanLog.logWarning(TAG, "id not found.");
                }
                result = 6;
                break;
            }

            case 7:
                result = 7;
                break;

            case 8: {
                PhotoCtrlData ctrlData = packet.photoCtrlData;
                ParcelPhotoQueryData parcedata = ctrlData.queryData;
                ParcelSliderType[] retTypes = ctrlData.sliderTypes;

                if (callback != null) {
                    try {
                        callback.onQueryResult(AppData.getSessionId(), parcedata, retTypes);
                    } catch (DeadObjectException de) {
                        AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + de.toString());
                        AirkanClientThread.photoCallback = null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    AirkanLog.logWarning(TAG, "callback is not available");
                }
                result = 8;
                break;
            }

            case 9:
                result = 9;
                break;

            case 10: {
                int[] ids = packet.photoCtrlData.pullHandles;
                if (callback != null) {
                    try {
                        // The acknowledgement is built only after onIdsReceived returns, so a
                        // remote exception from that call means no reply is sent.
                        callback.onIdsReceived(ids);

                        // The reply reuses the incoming header id, with a body built from the
                        // fixed text "pull success".
                        int header = packet.header.id;
                        byte[] phctrdata = new PhotoCtrlData("pull success").data;
                        if (phctrdata == null) {
                            AirkanLog.logError(packet.tag, "data is null");
                        } else {
                            short bodylength = (short) phctrdata.length;

                            packet.header = new PhotoControlHeader(header, bodylength);
                            byte[] pcheader = packet.header.data;
                            if (pcheader == null) {
                                AirkanLog.logError(packet.tag, "photo control header is null");
                            } else {
                                // The RCHeader length counts the photo header plus the body; for
                                // example, a 7-byte header and a 12-byte body give 19.
                                short length = (short) ((short) pcheader.length + bodylength);

                                // Type 9 here matches the type that queuePhotoPacket passes to the
                                // queue.
                                byte[] rcHeader = new RCHeader((byte) 9, length).data;
                                if (rcHeader == null) {
                                    AirkanLog.logError(packet.tag, "airkan header is null");
                                } else {
                                    // An empty body is left out of the concatenation, so the reply
                                    // is just the two headers.
                                    if (bodylength == 0) {
                                        packet.data = ByteUtils.concat(rcHeader, pcheader);
                                    } else {
                                        packet.data = ByteUtils.concat(rcHeader, pcheader, phctrdata);
                                    }
                                    // Only a complete packet sets ret to 0. A null part at any
                                    // step is logged and nothing is queued.
                                    ret = 0;
                                }
                            }
                        }

                        if (ret == 0) {
                            // queuePhotoPacket does not return until the queue accepts the packet,
                            // so this thread waits here.
                            PhotoCtrlHandler.queuePhotoPacket(packet.data);
                        }
                    } catch (DeadObjectException de) {
                        AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + de.toString());
                        AirkanClientThread.photoCallback = null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    AirkanLog.logWarning(TAG, "callback is not available");
                }
                // 10 is returned even when no callback is set and no reply was queued.
                result = 10;
                break;
            }

            case 13: {
                PhotoCtrlData keyState = packet.photoCtrlData;
                // The message is the data bytes of the object built from the body, decoded with
                // the platform default charset.
                String message = new String(keyState.data);
                if (callback != null) {
                    try {
                        callback.onMessage(message);
                    } catch (DeadObjectException de) {
                        AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + de.toString());
                        AirkanClientThread.photoCallback = null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    AirkanLog.logWarning(TAG, "callback is not available");
                }
                result = 13;
                break;
            }

            case 11:
            case 12:
            case 14:
                // These commands were parsed but are not forwarded; their id is returned
                // unchanged.
                result = controlId;
                break;

            default:
                result = -1;
                break;
            }
        }

        return result;
    }

    /**
     * Blocks until the queue accepts the packet. Type 9 matches the RCHeader type used for the
     * reply built above.
     */
    static private int queuePhotoPacket(byte[] data) {
        PacketQueue queue = AirkanClientThread.sendQueue;

        // An enqueue return of 0 means the packet was accepted. Any other value retries at once,
        // with no pause and no limit, logging each failure.
        while (queue.enqueue((byte) 9, data) != 0) {
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }

        return 0;
    }
}
