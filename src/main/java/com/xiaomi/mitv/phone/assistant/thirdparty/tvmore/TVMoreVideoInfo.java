/*
 * Builds list items from server JSON: parseLinkItem is used for program lists and parseTypedItem
 * for subject lists in TVMoreDataLoader.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty.tvmore;

import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;

import org.json.JSONObject;

public final class TVMoreVideoInfo extends VideoInfo {

  private static final String TAG = "TVMoreVideoInfo";

  public String linkType;
  public String tagUrl; // Tag
  public String programInfo;

  public TVMoreVideoInfo() {}

  private String getLinkType() {
    return linkType;
  }

  private String getTagUrl() {
    return tagUrl;
  }

  private String getProgramInfo() {
    return programInfo;
  }

  /**
   * optString turns each missing key into an empty string, so no field is left null. When
   * programInfo is empty and score is present, programInfo becomes the score plus the 分 suffix;
   * for example, score "8.5" gives "8.5分". src is always "tvmore", which the activity's install
   * check relies on.
   */
  public static TVMoreVideoInfo parseLinkItem(JSONObject item) {
    TVMoreVideoInfo info = new TVMoreVideoInfo();
    info.id = item.optString("sid");
    info.name = item.optString("title");
    info.poster = item.optString("imgUrl");
    info.linkType = item.optString("linkType");
    info.tagUrl = item.optString("tagUrl");
    info.programInfo = item.optString("programInfo");
    String score = item.optString("score");

    if ((info.programInfo == null || info.programInfo.length() == 0)
        && score != null
        && score.length() > 0) {
      info.programInfo = score + "分";
    }
    info.src = "tvmore";
    return info;
  }

  /**
   * Identical to parseLinkItem except that linkType comes from the "item_type" key. This is the
   * key the subject responses carry, and the activity compares its value against "1" and "4".
   */
  public static TVMoreVideoInfo parseTypedItem(JSONObject item) {
    TVMoreVideoInfo info = new TVMoreVideoInfo();
    info.id = item.optString("sid");
    info.name = item.optString("title");
    info.poster = item.optString("imgUrl");
    info.linkType = item.optString("item_type");
    info.tagUrl = item.optString("tagUrl");
    info.programInfo = item.optString("programInfo");
    String score = item.optString("score");

    if ((info.programInfo == null || info.programInfo.length() == 0)
        && score != null
        && score.length() > 0) {
      info.programInfo = score + "分";
    }
    info.src = "tvmore";
    return info;
  }
}
