/*
 * Encodes and decodes the body of a play-control packet as a run of tagged records: a one-byte tag
 * followed either by a fixed-width value or by a two-byte length and that many bytes. Constructors
 * and the encode methods fill the fields and write the result into the inherited data array, and
 * each such call replaces whatever an earlier call left there. parseBody, parseQueryData and the
 * smaller parse methods read a byte array back into the same fields. buildPacket lays out the
 * media description in a fixed order and picks one of two layouts for the video-URL list from its
 * newVersion flag, so parseBody must be given the same flag to read that list back. Query requests
 * use a parallel scheme in which encodeQueryKeys and encodeQueryData walk the ParcelQueryData
 * flags in one fixed order, and queryData must be set before either runs.
 */
package com.evlerio.airkan.protocol;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;

import java.util.ArrayList;
import java.util.List;

public final class PlayCtrlData extends DataPacket {
	/**
	 * Tag passed to AirkanLog.logError on every parse or encode failure in this class.
	 */
	String TAG = "PlayCtrlData";

	private int totalLength = 0; // 0x01 + XX XX XX XX
	int position = 0; // 0x02 + XX XX XX XX
	private String url = null; // 0x03 + length (2 bytes) + XX XX XX ......
	private String title = null; // 0x04 + length (2 bytes) + XX XX XX ......
	private VideoInfoData evlerioVideoInfo = null; // 0x06 + length (1 byte) + XXXX ..........
	private String deviceName = null; // 0x0E + length (2 bytes) + XX XX ......
	public String content = null;

	/**
	 * Control type byte: read from byte 0 by parse, and written first by the type-and-content
	 * constructor and by encodeType.
	 */
	public byte type = 0;
	/**
	 * Read by both query encoders, and replaced with a fresh object by each query parser.
	 */
	public ParcelQueryData queryData = null;

	/**
	 * Set only by parseVersion, which widens a one-byte field to int with sign extension.
	 */
	int version;
	byte urlFlag;
	byte statusCode;
	byte mode;

	/**
	 * Filled by the media constructor, which clears it first, or by parseBody tag 0x05, which
	 * appends to it; two parseBody calls on one object leave the records of both in the list.
	 */
	private ArrayList<VideoUrl> videoUrls = new ArrayList<VideoUrl>();

	private String spParameters = null; // 0x0D + length (2 bytes) + XX ......
	public String payload = null;
	/**
	 * Set by parseReverseRequest and read by encodeReverseRequest, which needs it to be non-null.
	 */
	public ParcelReverseRequest reverseRequest = null; // 0x02 + XX
	private String musicMetadata = null; // 0x12 + length (2 bytes) + XX ......
	/**
	 * Set by parseBody tag 0x13 or by setUserAgent; buildPacket never writes it.
	 */
	private String userAgent = null;
	
	public PlayCtrlData() {		
	}

	/**
	 * Splits a raw packet into its first byte, stored in type, and the rest, decoded as a String
	 * with the platform default charset. For example, {0x07, 'a', 'b'} gives type 7 and content
	 * "ab". A one-byte packet sets only type and leaves content unchanged; an empty array throws
	 * ArrayIndexOutOfBoundsException when byte 0 is read. It returns 0 on every path that
	 * completes.
	 */
	public int parse(byte[] packet) {
		type = packet[0];
		if (packet.length > 1) {
			byte[] tmp = new byte[packet.length - 1];
			System.arraycopy(packet, 1, tmp, 0, packet.length - 1);

			content = new String(tmp);
		}
		return 0;
	}
	
	/**
	 * Produces the same bytes as encodeType: the type byte, then the content bytes if content is
	 * non-null. For example, type 0x05 with content "x" gives {0x05, 'x'}.
	 */
	private PlayCtrlData(byte type, String content) {
		this.type = type;
		this.content = content;
		byte[] ctlTypeByte = new byte[1];
		ctlTypeByte[0] = this.type;
		data = ctlTypeByte;
		if (this.content != null) {
			data = ByteUtils.concat(data, this.content.getBytes());
		}
	}
	
	/**
	 * The video-URL list is empty and evlerioVideoInfo is null here, so buildPacket emits only the
	 * total-length, position, URL and title records; the old layout is chosen, but the two layouts
	 * differ only in the URL list and metadata sections.
	 */
	private PlayCtrlData(int totalLen, int pos, String url, String title) {
		this.totalLength = totalLen;
		this.position = pos;
		this.url = url;
		this.title = title;
		buildPacket(false);
	}
	
	/**
	 * The fields read from pqd are only formatted into a StringBuilder; the bytes come from
	 * encodeQueryKeys, which leaves data untouched when no query flag equals 1. A null pqd throws
	 * NullPointerException on the first field access.
	 */
	public PlayCtrlData(ParcelQueryData pqd) {
		this.queryData = pqd;

		new StringBuilder("len:")
				.append(String.valueOf(this.queryData.page))
				.append(" pos:")
				.append(String.valueOf(this.queryData.pageSize))
				.append(" title:")
				.append(this.queryData.keyword)
				.append(" url:").append(this.queryData.tag);
		encodeQueryKeys();
	}
	
	/**
	 * Copies the basic info and the optional URL list and video info into fields, then serialises
	 * them with buildPacket in the layout chosen by newVersion.
	 */
	public PlayCtrlData(ParcelVideoBasicInfo basicInfo,
			List<ParcelVideoURL> urlList, ParcelEvlerioVideoInfo vinfo,
			boolean newVersion) {
		this.totalLength = basicInfo.length;
		this.position = basicInfo.position;
		this.url = basicInfo.url;
		this.title = basicInfo.title;
		this.deviceName = basicInfo.deviceName;
		this.musicMetadata = basicInfo.musicMetadata;
		videoUrls.clear();
		// A null urlList leaves videoUrls empty, and buildPacket then writes no 0x05 section.
		if (urlList != null) {
			for (int i = 0; i < urlList.size(); i++) {
				byte resolution = urlList.get(i).type;
				String title = urlList.get(i).title;
				String url = urlList.get(i).url;
				short border = urlList.get(i).width;
				short musicTotal = urlList.get(i).height;
				// Each URL's width is passed as border and its height as musicTotal, while its
				// type byte is stored separately as resolution, which only the old layout writes.
				VideoUrl videoUrl = new VideoUrl(title, url, border, musicTotal);
				videoUrl.resolution = resolution;
				videoUrls.add(videoUrl);
			}
		}
		// Reset so that a null vinfo yields no 0x06 record.
		this.evlerioVideoInfo = null;
		if (vinfo != null) {
			long mediaId = vinfo.mediaId;
			int ci = vinfo.episode;
			// The episode number is passed as the ci argument, which buildPacket writes under tag
			// 0x0B.
			byte preferSource = vinfo.preferSource; 
			this.evlerioVideoInfo = new VideoInfoData(mediaId, ci, preferSource);
		}		buildPacket(newVersion);
	}

	/**
	 * data becomes one 0x0D string record. For example, "ab" gives 5 bytes: tag, two length bytes
	 * holding 2, then 'a' and 'b'.
	 */
	public PlayCtrlData(String sp) {
		this.spParameters = sp;
		data = packString((byte) 0x0D, spParameters);
		new StringBuilder("parse paly data success. len:")
				.append(data.length);
	}


	/**
	 * data becomes the 5-byte 0x02 record: the tag plus four bytes from ByteUtils.intToBytes.
	 */
	public PlayCtrlData(int pos) {
		this.position = pos;
		data = packInt((byte) 0x02, position);
	}


	/**
	 * data is one byte, the low eight bits of urlflag, so 0x1FF is sent as 0xFF.
	 */
	public PlayCtrlData(int urlflag, byte dummy) {
		data = new byte[1];
		data[0] = (byte) urlflag;
	}


	/**
	 * Two-byte record: tag, then one raw value byte.
	 */
	private static byte[] packBytes(byte type, byte value) {
		byte[] buffer = new byte[2];
		buffer[0] = type;
		buffer[1] = value;
		return buffer;
	}

	/**
	 * Five-byte record: tag at index 0, then the four bytes returned by ByteUtils.intToBytes at
	 * indexes 1 to 4.
	 */
	private static byte[] packInt(byte type, int value) {
		byte[] valueBuf = ByteUtils.intToBytes(value);
		byte[] buffer = new byte[5];
		buffer[0] = type;
		System.arraycopy(valueBuf, 0, buffer, 1, 4);
		return buffer;
	}


	/**
	 * Nine-byte record: tag, then the eight bytes returned by ByteUtils.longToBytes.
	 */
	private static byte[] packLong(byte type, long value) {
		byte[] valueBuf = ByteUtils.longToBytes(value);
		byte[] buffer = new byte[9];
		buffer[0] = type;
		System.arraycopy(valueBuf, 0, buffer, 1, 8);
		return buffer;
	}

	/**
	 * Builds tag, two-byte length, then the value bytes in the platform default charset, so the
	 * record is 3 + n bytes long. A null value gives a 3-byte record with a zero length. The count
	 * is cast to short, so only its low 16 bits are written, and parseBody rejects any count that
	 * reads back as negative.
	 */
	private static byte[] packString(byte type, String value) {
		byte[] valueBuf = null;
		if (null != value) {
			valueBuf = value.getBytes();
		} else {
			valueBuf = new byte[0];
		}
		byte[] lenBuf = ByteUtils.shortToBytes((short) valueBuf.length);
		byte[] buffer = new byte[valueBuf.length + 3];
		buffer[0] = type;
		System.arraycopy(lenBuf, 0, buffer, 1, 2);
		System.arraycopy(valueBuf, 0, buffer, 3, valueBuf.length);
		return buffer;
	}

	/**
	 * Like the (int, byte) constructor: it replaces data with the low byte of urlflag and returns
	 * that same array.
	 */
	private byte[] packByte(int urlflag) {
		data = new byte[1];
		data[0] = (byte) urlflag;
		return data;
	}

	/**
	 * Concatenates records in a fixed order: total length, position, optional URL, optional title,
	 * optional device name, then the video-URL section, then the video-info record. For example,
	 * with url "ab", no title or device name, no URLs and no video info, the result is 5 + 5 + 5 =
	 * 15 bytes. The method both assigns data and returns it.
	 */
	private byte[] buildPacket(boolean newVersion) {

		// The int literal 0x0001 narrows to tag byte 1.
		byte[] totalLengthByte = packInt((byte) 0x0001, totalLength);
		byte[] positionByte = packInt((byte) 0x02, position);
		byte[] urlBuffer = null;
		byte[] titleBuffer = null;
		byte[] deviceNameBuffer = null;

		if (url != null) {
			urlBuffer = packString((byte) 0x03, url);
		}

		if (title != null) {
			titleBuffer = packString((byte) 0x04, title);
		}

		if (deviceName != null) {
			deviceNameBuffer = packString((byte) 0x0E, deviceName);
		}

		// The four branches pick which optional buffers to add while keeping the URL ahead of the
		// title.
		if (urlBuffer != null) {
			if (titleBuffer != null) {
				data = ByteUtils.concat(totalLengthByte, positionByte,
						urlBuffer, titleBuffer);
			} else {
				data = ByteUtils.concat(totalLengthByte, positionByte, urlBuffer);
			}
		} else {
			if (titleBuffer != null) {
				data = ByteUtils.concat(totalLengthByte, positionByte,
						titleBuffer);
			} else {
				data = ByteUtils.concat(totalLengthByte, positionByte);
			}
		}

		if (deviceNameBuffer != null) {
			data = ByteUtils.concat(data, deviceNameBuffer);
		}

		// bvus collects the per-URL records; the 0x05 tag and the count are put in front only once
		// at least one record has been built.
		byte[] bvus = new byte[0];
		byte[] bvu = { 0x05 };
		// New layout per URL: a two-byte length, an optional 0x04 title, a 0x03 URL, the byte
		// 0x10, two border bytes, and the pair 0x11 plus musicEditState. The length covers
		// everything after itself, so the constant 5 counts the 0x10 byte, the two border bytes
		// and the two-byte edit-state field.
		if (newVersion) {
			short videoUrlsNum = 0;
			for (VideoUrl vu : videoUrls) {
				byte[] urlBuf = null;
				byte[] titleBuf = new byte[0];
				urlBuf = VideoUrl.encodeString((byte) 0x03, vu.url);
				if (vu.title != null) {
					titleBuf = VideoUrl.encodeString((byte) 0x04, vu.title);
				}
				byte[] partTotalbuf = new byte[] { 0x10 };
				byte[] minBorderBuf = ByteUtils.shortToBytes(vu.border);
				byte[] editStateBuf = new byte[] { 0x11, vu.musicEditState };
				byte[] lenbuf = ByteUtils.shortToBytes((short) (titleBuf.length
						+ urlBuf.length + 2 + 2 + 1));
				new StringBuilder("data content:").append(lenbuf[0])
						.append(" : ").append(lenbuf[1]);
				vu.data = ByteUtils.concat(lenbuf, titleBuf, urlBuf,
						partTotalbuf, minBorderBuf, editStateBuf);
				new StringBuilder("data content len:")
						.append(vu.data.length);
				// Writes every byte of the finished record to the error log under the URL's tag,
				// one call per byte.
				for (int i = 0; i < vu.data.length; i++) {
					AirkanLog.logError(vu.tag,
							"data content: " + vu.data[i]);
				}
				if (vu.data != null) {
					bvus = ByteUtils.concat(bvus, vu.data);
					videoUrlsNum++;
				}
				new StringBuilder("bvus len:").append(bvus.length);
			}

			// New-layout header: 0x05, then the record count as a two-byte short, then the
			// records.
			if (videoUrlsNum > 0) {
				byte[] videoUrlsNumByte = ByteUtils.shortToBytes(videoUrlsNum);
				bvus = ByteUtils.concat(bvu, videoUrlsNumByte, bvus);
			}

			// The 0x12 metadata record goes after the URL section; with no URLs it is the whole of
			// bvus, so it is sent without any 0x05 header.
			if (musicMetadata != null) {
				byte[] metaInfoBuffer = packString((byte) 0x12, musicMetadata);
				bvus = ByteUtils.concat(bvus, metaInfoBuffer);
			}
		} else {
			// Old layout per URL: a two-byte length, the pair 0x08 plus resolution, then the 0x03
			// URL record if the URL is non-null. The length counts the resolution pair plus the
			// URL record, so it is 2 when there is no URL. The count is a single byte, so it holds
			// the list size modulo 256.
			byte videoUrlsNum = 0;
			for (VideoUrl vu : videoUrls) {
				byte[] resolutionField = new byte[2];
				resolutionField[0] = 0x08;
				resolutionField[1] = vu.resolution;
				byte[] urlField = null;
				if (vu.url != null) {
					urlField = VideoUrl.encodeString((byte) 0x03, vu.url);
				}
				if (urlField != null) {
					byte[] lengthBytes = ByteUtils
							.shortToBytes((short) (urlField.length + 2));
					vu.data = ByteUtils.concat(lengthBytes, resolutionField, urlField);
				} else {
					byte[] lengthBytes = ByteUtils.shortToBytes((short) 2);
					vu.data = ByteUtils.concat(lengthBytes, resolutionField);
				}

				new StringBuilder("data len:")
						.append(vu.data.length);
				if (vu.data != null) {
					bvus = ByteUtils.concat(bvus, vu.data);
					videoUrlsNum++;
				}
				new StringBuilder("bvus len:").append(bvus.length);
			}

			// Old-layout header: 0x05, then the one-byte count, then the records.
			if (videoUrlsNum > 0) {
				byte[] videoUrlsNumByte = { videoUrlsNum };
				bvus = ByteUtils.concat(bvu, videoUrlsNumByte, bvus);
			}
		}

		// The video-info record has a fixed size of 18 bytes: 0x06, the byte 0x10, the 9-byte 0x0A
		// media id, the 5-byte 0x0B ci and the 2-byte 0x09 preferSource pair. The second byte,
		// 0x10, is 16, which is exactly 9 + 5 + 2; parseBody reads that byte as the length of the
		// body that follows the 0x06 tag.
		byte[] bdvi = new byte[0];

		if (evlerioVideoInfo != null) {
			byte[] bvi = new byte[] { (byte) 0x06 };

			byte[] mId = ByteUtils.longToBytes(evlerioVideoInfo.mediaId);
			byte[] mediaId = new byte[9];
			mediaId[0] = 0x0A;
			System.arraycopy(mId, 0, mediaId, 1, 8);

			byte[] cIndex = ByteUtils.intToBytes(evlerioVideoInfo.ci);
			byte[] ci = new byte[5];
			ci[0] = 0x0B;
			System.arraycopy(cIndex, 0, ci, 1, 4);

			byte[] preferSourceInfo = new byte[2];

			preferSourceInfo[0] = 0x09;
			preferSourceInfo[1] = evlerioVideoInfo.preferSource;

			evlerioVideoInfo.data = ByteUtils.concat(
					bvi, new byte[] { 0x10 }, mediaId,
					ci, preferSourceInfo);
			new StringBuilder("data len:")
					.append(evlerioVideoInfo.data.length);
			bdvi = evlerioVideoInfo.data;
			new StringBuilder("bdvi len:").append(bdvi.length);
		}

		// Appends the URL section and then the video-info record, skipping each one that is empty.
		if (bvus.length == 0) {
			if (bdvi.length != 0) {
				data = ByteUtils.concat(data, bdvi);
			}
		} else if (bdvi.length == 0) {
			data = ByteUtils.concat(data, bvus);
		} else {
			data = ByteUtils.concat(data, bvus, bdvi);
		}
		new StringBuilder("parse paly data success. len:")
				.append(data.length);

		return data;
	}

	/**
	 * Replaces data with the payload bytes in the platform default charset, or with an empty array
	 * when pay is null.
	 */
	private int setPayload(String pay) {
		this.payload = pay;
		if (payload == null) {
			data = new byte[0];
		} else {
			data = payload.getBytes();
		}
		return 0;
	}

	/**
	 * data takes the caller's array itself rather than a copy, and payload is that array decoded
	 * with the platform default charset.
	 */
	public int parsePayload(byte[] tmp) {
		data = tmp;
		payload = new String(data);
		return 0;
	}

	private void setUserAgent(String ua) {
		this.userAgent = ua;

	}

	/**
	 * Reads only byte 0, so an empty array throws ArrayIndexOutOfBoundsException.
	 */
	private int parseUrlFlag(byte[] urlflag) {
		this.urlFlag = urlflag[0];
		return this.urlFlag;
	}

	/**
	 * data becomes the single url-flag byte, and that same array is returned.
	 */
	public byte[] encodeUrlFlag(byte urlflag) {
		this.urlFlag = urlflag;
		data = new byte[1];
		data[0] = this.urlFlag;
		return data;
	}

	/**
	 * Reads only byte 0, with the same empty-array behaviour as parseUrlFlag.
	 */
	private byte parseStatusCode(byte[] code) {
		this.statusCode = code[0];
		return this.statusCode;
	}

	public byte[] encodeStatusCode(byte code) {
		this.statusCode = code;
		data = new byte[1];
		data[0] = this.statusCode;
		return data;
	}

	/**
	 * Rebuilds the same 0x0D record as the String constructor; a null spParameters gives a 3-byte
	 * zero-length record.
	 */
	private byte[] getData() {
		data = packString((byte) 0x0D, spParameters);
		new StringBuilder("parse paly data success. len:")
				.append(data.length);
		return data;
	}

	private byte[] encodePosition() {
		data = packInt((byte) 0x02, position);
		return data;
	}

	/**
	 * Expects a whole 0x02 record: byte 0 is skipped as the tag without being checked, and bytes 1
	 * to 4 give the position, so input shorter than 5 bytes throws.
	 */
	private int parsePosition(byte[] pos) {
		byte[] posBuf = new byte[4];
		System.arraycopy(pos, 1, posBuf, 0, 4);
		this.position = ByteUtils.bytesToInt(posBuf);
		return 0;
	}

	private int getPosition() {
		return this.position;
	}

	private int getTotalLength() {
		return this.totalLength;
	}

	private String getUrl() {
		return this.url;
	}

	private String getTitle() {
		return this.title;
	}

	private String getUserAgent() {
		return this.userAgent;
	}

	private String getDeviceName() {
		return this.deviceName;
	}

	private byte getType() {
		return this.type;
	}

	private String getContent() {
		return this.content;
	}

	private ParcelQueryData getQueryData() {
		return this.queryData;
	}

	private ArrayList<VideoUrl> getVideoUrls() {
		return this.videoUrls;
	}

	private VideoInfoData getEvlerioVideoInfo() {
		return this.evlerioVideoInfo;
	}

	private byte getUrlFlag() {
		return this.urlFlag;
	}

	private byte getStatusCode() {
		return this.statusCode;
	}

	private byte getMode() {
		return this.mode;
	}

	private String getSpParameters() {
		return this.spParameters;
	}

	private String getPayload() {
		return this.payload;
	}

	private int getVersion() {
		return this.version;
	}

	private String getMusicMetadata() {
		return this.musicMetadata;
	}

	private ParcelReverseRequest getReverseRequest() {
		return this.reverseRequest;
	}

	/**
	 * Two bytes: 0x02 followed by the command byte.
	 */
	private byte[] encodeReverseRequest() {
		data = packBytes((byte) 0x02, reverseRequest.command);
		return data;
	}

	/**
	 * Accepts only an exact two-byte array whose first byte is 0x02 and returns 0; any other input
	 * returns -1 and leaves reverseRequest unchanged.
	 */
	private int parseReverseRequest(byte[] request) {
		if (request.length == 2 && (byte) 0x02 == request[0]) {
			reverseRequest = new ParcelReverseRequest();
			reverseRequest.command = request[1];
			return 0;
		}
		return -1;
	}

	/**
	 * Accepts exactly one byte; widening sign-extends it, so 0xFF becomes -1 and 0x7F becomes 127.
	 * Any other length returns -1.
	 */
	private int parseVersion(byte[] versionData) {
		if (versionData.length == 1) {
			version = versionData[0];
			return 0;
		}
		return -1;
	}

	private int encodeType() {
		byte[] ctlTypeByte = new byte[1];
		ctlTypeByte[0] = this.type;
		data = ctlTypeByte;
		if (this.content != null) {
			data = ByteUtils.concat(data, this.content.getBytes());
		}
		return 0;
	}

	/**
	 * Writes one key byte for each ParcelQueryData flag that equals exactly 1, in the fixed order
	 * sortBy, order, category, filter, region, genre, year, rating, quality, status. The scratch
	 * array holds ten bytes, one per flag. For example, sortBy = 1 and region = 1 give data =
	 * {0x01, 0x07}.
	 */
	private int encodeQueryKeys() {
		byte[] queryKeys = new byte[10];
		int oft = 0;
		if (1 == queryData.sortBy) {
			queryKeys[oft++] = (byte) 0x01;
		}

		if (1 == queryData.order) {
			queryKeys[oft++] = (byte) 0x02;
		}

		if (1 == queryData.category) {
			queryKeys[oft++] = (byte) 0x03;
		}

		if (1 == queryData.filter) {
			queryKeys[oft++] = (byte) 0x04;
		}

		if (1 == queryData.region) {
			queryKeys[oft++] = (byte) 0x07;
		}
		if (1 == queryData.genre) {
			queryKeys[oft++] = (byte) 0x08;
		}
		if (1 == queryData.year) {
			queryKeys[oft++] = (byte) 0x09;
		}
		if (1 == queryData.rating) {
			queryKeys[oft++] = (byte) 0x0A;
		}
		if (1 == queryData.quality) {
			queryKeys[oft++] = (byte) 0x0B;
		}
		if (1 == queryData.status) {
			queryKeys[oft++] = (byte) 0x0C;
		}
		// With no flag set it returns -1 and leaves data unchanged.
		if (oft == 0) {
			AirkanLog.logError(TAG, "error of query data");
			return -1;
		} else {
			data = new byte[oft];
			for (int i = 0; i < oft; i++) {
				data[i] = queryKeys[i];
			}
		}
		return 0;
	}

	/**
	 * Inverse of encodeQueryKeys: it starts from a new ParcelQueryData and sets to 1 the flag for
	 * each key byte. Repeated keys are harmless, and an empty array returns 0 with every flag left
	 * at its default. An unknown byte returns -1, and the flags read before it stay set. The
	 * parameter shadows the inherited data field.
	 */
	private int parseQueryFlags(byte[] data) {
		queryData = new ParcelQueryData();
		for (int i = 0; i < data.length;) {
			switch (data[i]) {
			case 0x01:
				queryData.sortBy = 1;
				i++;
				break;
			case 0x02:
				queryData.order = 1;
				i++;
				break;
			case 0x03:
				queryData.category = 1;
				i++;
				break;
			case 0x04:
				queryData.filter = 1;
				i++;
				break;
			case 0x07:
				queryData.region = 1;
				i++;
				break;
			case 0x08:
				queryData.genre = 1;
				i++;
				break;
			case 0x09:
				queryData.year = 1;
				i++;
				break;
			case 0x0A:
				queryData.rating = 1;
				i++;
				break;
			case 0x0B:
				queryData.quality = 1;
				i++;
				break;
			case 0x0C:
				queryData.status = 1;
				i++;
				break;
			default:
				AirkanLog.logError(TAG, "subcode error");
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Each set flag adds one record, in the same order as encodeQueryKeys. The fixed-width records
	 * add up to 33 bytes (5 + 5 + 3 + 2 + 2 + 9 + 5 + 2), and the two string records add 3 bytes
	 * each on top of their text. So the tag and keyword bytes together can total at most 1451
	 * within the 1490-byte buffer; beyond that, System.arraycopy throws IndexOutOfBoundsException.
	 */
	private int encodeQueryData() {
		int oft = 0;
		byte[] buffer = new byte[1490];
		if (1 == queryData.sortBy) {
			byte[] step = packInt((byte) 0x01, queryData.page);
			System.arraycopy(step, 0, buffer, 0, step.length);
			oft += step.length;
			new StringBuilder("add query length:")
					.append(queryData.page).append(" datalen:")
					.append(step.length);
		}
		if (1 == queryData.order) {
			byte[] step = packInt((byte) 0x02, queryData.pageSize);
			System.arraycopy(step, 0, buffer, oft, step.length);
			oft += step.length;
			new StringBuilder("add query position:")
					.append(queryData.pageSize).append(" datalen:")
					.append(oft);
		}
		if (1 == queryData.category) {
			byte[] step = packString((byte) 0x03, queryData.tag);
			System.arraycopy(step, 0, buffer, oft, step.length);
			oft += step.length;
			new StringBuilder("add query url:").append(queryData.tag)
					.append(" datalen:").append(oft);
		}
		if (1 == queryData.filter) {
			byte[] step = packString((byte) 0x04, queryData.keyword);
			System.arraycopy(step, 0, buffer, oft, step.length);
			oft += step.length;
			new StringBuilder("add query title:")
					.append(queryData.keyword).append(" datalen:")
					.append(oft);
		}

		// Three bytes: 0x07, then 1 or 0 for hasMore, then 1 or 0 for ascending.
		if (1 == queryData.region) {
			byte[] step = new byte[3];
			step[0] = (byte) 0x07;
			if (queryData.hasMore)
				step[1] = (byte) 0x01;
			else
				step[1] = (byte) 0x00;
			if (queryData.ascending)
				step[2] = (byte) 0x01;
			else
				step[2] = (byte) 0x00;
			System.arraycopy(step, 0, buffer, oft, step.length);
			oft += step.length;
			new StringBuilder("add query play status:")
					.append(queryData.hasMore)
					.append(queryData.ascending).append(" datalen:")
					.append(oft);
		}

		if (1 == queryData.genre) {
			byte[] step = packBytes((byte) 0x08, queryData.type);
			System.arraycopy(step, 0, buffer, oft, step.length);
			oft += step.length;
			new StringBuilder("add query resolution:")
					.append(queryData.type).append(" datalen:")
					.append(oft);
		}
		if (1 == queryData.year) {
			byte[] step = packBytes((byte) 0x09, queryData.source);
			System.arraycopy(step, 0, buffer, oft, step.length);
			oft += step.length;
			new StringBuilder("add query playsource:")
					.append(queryData.source).append(" datalen:")
					.append(oft);
		}
		if (1 == queryData.rating) {
			byte[] step = packLong((byte) 0x0A, queryData.timestamp);
			System.arraycopy(step, 0, buffer, oft, step.length);
			oft += step.length;
			new StringBuilder("add query mediaid:")
					.append(queryData.timestamp).append(" datalen:")
					.append(oft);
		}
		if (1 == queryData.quality) {
			byte[] step = packInt((byte) 0x0B, queryData.count);
			System.arraycopy(step, 0, buffer, oft, step.length);
			oft += step.length;
			new StringBuilder("add query ci:").append(queryData.count)
					.append(" datalen:").append(oft);
		}
		if (1 == queryData.status) {
			byte[] step = packBytes((byte) 0x0C, queryData.flags);
			System.arraycopy(step, 0, buffer, oft, step.length);
			oft += step.length;
			new StringBuilder("add query volume:").append(queryData.flags)
					.append(" datalen:").append(oft);
		}
		// With no flag set it returns -1 and leaves data unchanged; otherwise data is trimmed to
		// the bytes actually written.
		if (oft == 0) {
			AirkanLog.logError(TAG, "no query result.");
			return -1;
		} else {
			data = new byte[oft];
			System.arraycopy(buffer, 0, data, 0, oft);
		}
		return 0;
	}

	/**
	 * Inverse of encodeQueryData: a fresh ParcelQueryData is filled record by record, and the
	 * index moves by each record's size (5 for the ints, 9 for the long, 3 for the region record,
	 * 2 for the byte values, 3 plus the length for strings). Only the string records are checked
	 * against the array end; the fixed-width records assume their bytes are present, and a
	 * truncated one makes the copy or the indexing throw instead of returning -1.
	 */
	private int parseQueryData(byte[] data) {
		queryData = new ParcelQueryData();
		for (int i = 0; i < data.length;) {
			switch (data[i]) {
			case 0x01:
				queryData.sortBy = 1;
				byte[] pageBytes = new byte[4];
				System.arraycopy(data, i + 1, pageBytes, 0, 4);
				queryData.page = ByteUtils.bytesToInt(pageBytes);

				new StringBuilder("len:")
						.append(queryData.page);
				i += 5;
				break;
			case 0x02:
				queryData.order = 1;
				byte[] pageSizeBytes = new byte[4];
				System.arraycopy(data, i + 1, pageSizeBytes, 0, 4);
				queryData.pageSize = ByteUtils.bytesToInt(pageSizeBytes);

				new StringBuilder("pos:")
						.append(queryData.pageSize);
				i += 5;
				break;
			case 0x03:
				queryData.category = 1;
				byte[] tagLengthBytes = new byte[2];
				System.arraycopy(data, i + 1, tagLengthBytes, 0, 2);
				short len = ByteUtils.bytesToShort(tagLengthBytes);
				i += 3;
				// Rejects a string whose declared length runs past the end of the input. For
				// example, with i = 3 after the header, length 5 and input length 7, 5 + 3 > 7
				// returns -1.
				if (len + i > data.length) {
					AirkanLog.logError(TAG,
							"data length error during parsing url");
					return -1;
				}
				byte[] tagBytes = new byte[len];
				System.arraycopy(data, i, tagBytes, 0, len);
				queryData.tag = new String(tagBytes);

				new StringBuilder("url:")
						.append(queryData.tag);
				i += len;
				break;
			case 0x04:
				queryData.filter = 1;
				byte[] keywordLengthBytes = new byte[2];
				System.arraycopy(data, i + 1, keywordLengthBytes, 0, 2);
				len = ByteUtils.bytesToShort(keywordLengthBytes);
				i += 3;
				if (len + i > data.length) {
					AirkanLog.logError(TAG,
							"data length error during parsing url");
					return -1;
				}
				byte[] keywordBytes = new byte[len];
				System.arraycopy(data, i, keywordBytes, 0, len);
				queryData.keyword = new String(keywordBytes);

				new StringBuilder("title:")
						.append(queryData.keyword);
				i += len;
				break;
			case 0x07:
				queryData.region = 1;
				// Only the byte value 1 means true; any other value, such as 2, gives false.
				byte hasMoreFlag = data[i + 1];
				if (hasMoreFlag == 1) {
					queryData.hasMore = true;
				} else {
					queryData.hasMore = false;
				}

				byte ascendingFlag = data[i + 2];
				if (ascendingFlag == 1) {
					queryData.ascending = true;
				} else {
					queryData.ascending = false;
				}

				new StringBuilder("playing:")
						.append(queryData.hasMore).append(" pausing:")
						.append(queryData.ascending);
				i += 3;
				break;
			case 0x08:
				queryData.genre = 1;
				queryData.type = data[i + 1];

				new StringBuilder("resolution:")
						.append(queryData.type);
				i += 2;
				break;
			case 0x09:
				queryData.year = 1;
				queryData.source = data[i + 1];

				new StringBuilder("source:")
						.append(queryData.source);
				i += 2;
				break;
			case 0x0A:
				queryData.rating = 1;
				byte[] timestampBytes = new byte[8];
				System.arraycopy(data, i + 1, timestampBytes, 0, 8);
				queryData.timestamp = ByteUtils.bytesToLong(timestampBytes);

				new StringBuilder("mediaid:")
						.append(queryData.timestamp);
				i += 9;
				break;
			case 0x0B:
				queryData.quality = 1;
				byte[] countBytes = new byte[4];
				System.arraycopy(data, i + 1, countBytes, 0, 4);
				queryData.count = ByteUtils.bytesToInt(countBytes);

				new StringBuilder("ci:").append(queryData.count);
				i += 5;
				break;
			case 0x0C:
				queryData.status = 1;
				queryData.flags = data[i + 1];

				new StringBuilder("volume:").append(queryData.flags);
				i += 2;
				break;
			default:
				AirkanLog.logError(TAG, "subcode error");
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Stores and returns byte 0; an empty array throws.
	 */
	private byte parseMode(byte[] mode) {
		this.mode = mode[0];
		return this.mode;
	}

	/**
	 * data becomes the single mode byte, and that same array is returned.
	 */
	public byte[] encodeMode(byte mode) {
		this.mode = mode;
		data = new byte[1];
		data[0] = this.mode;
		return data;
	}

	private static byte readByteValue(byte[] data) {
		return data[0];
	}

	private static byte readByte(byte[] data) {
		return data[0];
	}

	/**
	 * Skips the tag at index 0 and decodes bytes 1 to 4, so the input must hold at least 5 bytes.
	 */
	private static int readInt(byte[] data) {
		byte[] valueBuf = new byte[4];
		System.arraycopy(data, 1, valueBuf, 0, 4);
		return ByteUtils.bytesToInt(valueBuf);
	}

	/**
	 * Skips the tag and decodes bytes 1 and 2.
	 */
	private static short readShort(byte[] data) {
		byte[] valueBuf = new byte[2];
		System.arraycopy(data, 1, valueBuf, 0, 2);
		return ByteUtils.bytesToShort(valueBuf);
	}

	/**
	 * True when count bytes starting at offset lie inside the array. Writing the test as offset <=
	 * length - count avoids the int overflow that offset + count could hit. For example, with
	 * length 10 and count 4, offset 6 passes and offset 7 fails. A negative count, such as a
	 * negative length read from the stream, also fails.
	 */
	private static boolean hasRemaining(byte[] data, int offset, int count) {
		return offset >= 0 && count >= 0 && offset <= data.length - count;
	}

	/**
	 * Returns everything after the tag and the two length bytes, whatever the length field says;
	 * input shorter than 3 bytes gives a negative array size and throws.
	 */
	private static String readString(byte[] data) {
		byte[] valueBuf = new byte[data.length - 3];
		System.arraycopy(data, 3, valueBuf, 0, valueBuf.length);
		return new String(valueBuf);
	}

	@SuppressWarnings("unused")
	public int parseBody(byte[] body, boolean newVersion) {
		int result = 0;
		byte[] tmpData = null;
		short len = 0;
		
		for (int i = 0; i < body.length;) {
			switch (body[i]) {
			// Fixed 5-byte record: the tag plus a four-byte int.
			case 0x01:
				if (!hasRemaining(body, i + 1, 4)) {
					AirkanLog.logError(TAG,
							"data length error during parsing total length");
					return -1;
				}
				tmpData = new byte[4];
				System.arraycopy(body, i + 1, tmpData, 0, 4);
				totalLength = ByteUtils.bytesToInt(tmpData);

				new StringBuilder("len:").append(totalLength);
				i += 5;
				break;
			case 0x02:
				if (!hasRemaining(body, i + 1, 4)) {
					AirkanLog.logError(TAG,
							"data length error during parsing position");
					return -1;
				}
				tmpData = new byte[4];
				System.arraycopy(body, i + 1, tmpData, 0, 4);
				position = ByteUtils.bytesToInt(tmpData);

				new StringBuilder("pos:").append(position);
				i += 5;
				break;
			// The length is read as a signed short, so negative values are rejected before any
			// array is sized. For example, the bytes 0x03, a length field of 2, then 'a' and 'b'
			// set url to "ab" and move i forward by 5.
			case 0x03:
				if (!hasRemaining(body, i + 1, 2)) {
					AirkanLog.logError(TAG,
							"data length error during parsing url");
					return -1;
				}
				tmpData = new byte[2];
				System.arraycopy(body, i + 1, tmpData, 0, 2);
				len = ByteUtils.bytesToShort(tmpData);
				i += 3;
				if (len < 0) {
					AirkanLog.logError(
							TAG,
							"invalid data length error during parsing url");
					return -1;
				} else if (len + i > body.length) {
					AirkanLog.logError(TAG,
							"data length error during parsing url");
					return -1;
				}
				tmpData = new byte[len];
				System.arraycopy(body, i, tmpData, 0, len);
				url = new String(tmpData);
				i += len;
				break;
			case 0x04:
				if (!hasRemaining(body, i + 1, 2)) {
					AirkanLog.logError(TAG,
							"data length error during parsing title");
					return -1;
				}
				tmpData = new byte[2];
				System.arraycopy(body, i + 1, tmpData, 0, 2);
				len = ByteUtils.bytesToShort(tmpData);
				i += 3;
				if (len < 0 || len + i > body.length) {
					AirkanLog.logError(TAG,
							"data length error during parsing title");
					return -1;
				}
				tmpData = new byte[len];
				System.arraycopy(body, i, tmpData, 0, len);
				title = new String(tmpData);
				i += len;
				break;
			// New layout: a two-byte count after the tag, then for each entry a two-byte length
			// and that many bytes, which are handed to VideoUrl.parseContent. oft starts at 3 to
			// skip the tag and the count. A negative count skips the loop, so only those 3 bytes
			// are consumed.
			case 0x05:
				if (newVersion) {
					short newNum = 0;
					if (!hasRemaining(body, i + 1, 2)) {
						AirkanLog.logError(TAG,
								"data length error during parsing video urls");
						return -1;
					}
					tmpData = new byte[2];
					System.arraycopy(body, i + 1, tmpData, 0, 2);
					newNum = ByteUtils.bytesToShort(tmpData);
					int oft = 3;
					for (short n = 0; n < newNum; n++) {
						VideoUrl vu = new VideoUrl();
						if (!hasRemaining(body, i + oft, 2)) {
							AirkanLog.logError(TAG,
									"data length error during parsing video urls");
							return -1;
						}
						byte[] lengthBytes = new byte[2];
						System.arraycopy(body, i + oft, lengthBytes, 0, 2);
						len = ByteUtils.bytesToShort(lengthBytes);
						if (!hasRemaining(body, i + oft + 2, len)) {
							AirkanLog.logError(TAG,
									"data length error during parsing video urls");
							return -1;
						}
						tmpData = new byte[len];
						System.arraycopy(body, i + oft + 2, tmpData, 0,
								len);
						if (vu.parseContent(tmpData) != 0) {
							AirkanLog.logError(TAG,
									"parse Video URL failed");
							return -1;
						}
						videoUrls.add(vu);
						oft += (2 + len);
					}
					i += oft;
				} else {
					if (!hasRemaining(body, i + 1, 1)) {
						AirkanLog.logError(TAG,
								"data length error during parsing video urls");
						return -1;
					}
					byte num = body[i + 1];
					int oft = 2;
					for (byte n = 0; n < num; n++) {
						VideoUrl vu = new VideoUrl();
						if (!hasRemaining(body, i + oft, 2)) {
							AirkanLog.logError(TAG,
									"data length error during parsing video urls");
							return -1;
						}
						byte[] lengthBytes = new byte[2];
						System.arraycopy(body, i + oft, lengthBytes, 0, 2);
						len = ByteUtils.bytesToShort(lengthBytes);
						if (!hasRemaining(body, i + oft + 2, len)) {
							AirkanLog.logError(TAG,
									"data length error during parsing video urls");
							return -1;
						}
						tmpData = new byte[len];
						System.arraycopy(body, i + oft + 2, tmpData, 0,
								len);
						if (vu.parseUrl(tmpData) != 0) {
							AirkanLog.logError(TAG,
									"parse Video URL failed");
							return -1;
						}
						videoUrls.add(vu);
						oft += (2 + len);
					}
					i += oft;
				}

				break;
			// The length is one byte and is sign-extended, so a byte from 0x80 upward is negative
			// and fails hasRemaining; the body therefore holds at most 127 bytes. buildPacket
			// writes 16 here. A new VideoInfoData is assigned before the checks, so on failure the
			// field holds an object that was never filled.
			case 0x06:
				evlerioVideoInfo = new VideoInfoData();
				if (!hasRemaining(body, i + 1, 1)) {
					AirkanLog.logError(TAG,
							"data length error during parsing Evlerio Video Info");
					return -1;
				}
				len = (short) body[i + 1];
				if (!hasRemaining(body, i + 2, len)) {
					AirkanLog.logError(TAG,
							"data length error during parsing Evlerio Video Info");
					return -1;
				}
				tmpData = new byte[len];
				System.arraycopy(body, i + 2, tmpData, 0, len);
				if (evlerioVideoInfo.parseInfo(tmpData) != 0) {
					AirkanLog.logError(TAG,
							"parse Evlerio Video Info failed");
					return -1;
				}
				i = i + 2 + len;
				break;
			case 0x0D:
				if (!hasRemaining(body, i + 1, 2)) {
					AirkanLog.logError(TAG,
							"data length error during parsing sp parameters");
					return -1;
				}
				tmpData = new byte[2];
				System.arraycopy(body, i + 1, tmpData, 0, 2);
				len = ByteUtils.bytesToShort(tmpData);
				i += 3;
				if (len < 0) {
					AirkanLog.logError(
							TAG,
							"invalid data length error during parsing sp parameters");
					return -1;
				} else if (len + i > body.length) {
					AirkanLog.logError(TAG,
							"data length error during parsing sp parameters");
					return -1;
				} else {
					tmpData = new byte[len];
					System.arraycopy(body, i, tmpData, 0, len);
					spParameters = new String(tmpData);
					i += len;
				}
				break;
			case 0x0E:
				if (!hasRemaining(body, i + 1, 2)) {
					AirkanLog.logError(TAG,
							"data length error during parsing device name");
					return -1;
				}
				tmpData = new byte[2];
				System.arraycopy(body, i + 1, tmpData, 0, 2);
				len = ByteUtils.bytesToShort(tmpData);
				i += 3;
				if (len < 0 || len + i > body.length) {
					AirkanLog.logError(TAG,
							"data length error during parsing device name");
					return -1;
				}
				tmpData = new byte[len];
				System.arraycopy(body, i, tmpData, 0, len);
				deviceName = new String(tmpData);
				i += len;
				break;
			// The 0x12 bytes are bounds-checked and skipped in either mode, but stored into
			// musicMetadata only when newVersion is true.
			case 0x12:
				if (!hasRemaining(body, i + 1, 2)) {
					AirkanLog.logError(TAG,
							"data length error during parsing music meta data");
					return -1;
				}
				tmpData = new byte[2];
				System.arraycopy(body, i + 1, tmpData, 0, 2);
				len = ByteUtils.bytesToShort(tmpData);
				i += 3;
				if (len < 0) {
					AirkanLog.logError(
							TAG,
							"invalid data length error during parsing music meta data");
					return -1;
				} else if (len + i > body.length) {
					AirkanLog.logError(TAG,
							"data length error during parsing music meta data");
					return -1;
				} else {
					if (newVersion) {
						tmpData = new byte[len];
						System.arraycopy(body, i, tmpData, 0, len);
						musicMetadata = new String(tmpData);
						new StringBuilder("mMusicJsonMetadata: ").append(musicMetadata);
					}
					i += len;
				}
				break;
			// Read like the other string records: a two-byte length that must be non-negative and
			// fit the body, then the text, decoded with the platform default charset.
			case 0x13:
				// ua
				if (!hasRemaining(body, i + 1, 2)) {
					AirkanLog.logError(TAG,
							"data length error during parsing ua");
					return -1;
				}
				tmpData = new byte[2];
				System.arraycopy(body, i + 1, tmpData, 0, 2);
				len = ByteUtils.bytesToShort(tmpData);
				i += 3;
				if (len < 0) {
					AirkanLog.logError(TAG,
							"invalid data length error during parsing ua");
					return -1;
				} else if (len + i > body.length) {
					AirkanLog.logError(TAG,
							"data length error during parsing url");
					return -1;
				} else {
					tmpData = new byte[len];
					System.arraycopy(body, i, tmpData, 0, len);
					userAgent = new String(tmpData);
					i += len;
				}
				break;
			default:
				AirkanLog.logError(TAG, "subcode error");
				return -1;
			}
		}
		return result;
	}

	/** The reverse-projection ack byte of a code 10 packet. */
	byte reverseAck;
}
