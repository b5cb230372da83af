/*
 * Copies a TVMoreVideoInfo into this VideoDetailInfo subclass. It carries over the base id, name
 * and poster, plus linkType, tagUrl, programInfo, and src as sourceName.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty.tvmore;

import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;

public final class TVMoreVideoDetailInfo extends VideoDetailInfo {

  private static final String TAG = "TVMoreVideoDetailInfo";

  public String linkType;
  public String tagUrl; // Tag
  private String programInfo;
  public String sourceName;

  /**
   * info must be non-null. Each field is copied by reference; the copies are strings, which cannot
   * change after the copy.
   */
  public static TVMoreVideoDetailInfo fromVideoInfo(TVMoreVideoInfo info) {

    TVMoreVideoDetailInfo detailInfo = new TVMoreVideoDetailInfo();

    detailInfo.id = info.getId();
    detailInfo.name = info.getName();
    detailInfo.poster = info.getPoster();
    detailInfo.linkType = info.linkType;
    detailInfo.tagUrl = info.tagUrl;
    detailInfo.programInfo = info.programInfo;
    detailInfo.sourceName = info.getSrc();
    return detailInfo;
  }

  private String getLinkType() {
    return linkType;
  }

  private String getTagUrl() {
    return tagUrl;
  }

  private String getProgramInfo() {
    return programInfo;
  }

  private String getSourceName() {
    return sourceName;
  }
}
