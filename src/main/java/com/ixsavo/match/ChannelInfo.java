/*
 * Channel record with public fields, private accessors and a private converter that copies a
 * manual-match channel's fields into a new instance. The converter sets status to 0, assigns pulse
 * directly and does not copy remark, which stays null.
 */
package com.ixsavo.match;

import com.hzy.tvmao.model.legacy.api.data.ManualMatchData;

/**
 * 属于 ChannelResponse 属性
 */
public final class ChannelInfo {

    /**
     * 频道的ID
     */
    public int channelId;
    public String name;
    public String logo;
    public int hd;
    public String pulse;
    public int fee;
    /**
     * ChannelNo。。频道号码
     */
    public int number;
    public String ctrId;
    public int type;

    /**
     * fromManualMatch sets this to 0, and no other value is assigned in this class.
     */
    public int status;

    private String getLogo() {
        return logo;
    }

    private void setLogo(String logo) {
        this.logo = logo;
    }

    private int getChannelId() {
        return channelId;
    }

    private void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    private String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    private int getNumber() {
        return number;
    }

    private void setNumber(int number) {
        this.number = number;
    }

    private String getCtrId() {
        return ctrId;
    }

    private void setCtrId(String ctrId) {
        this.ctrId = ctrId;
    }

    private int getHd() {
        return hd;
    }

    private void setHd(int hd) {
        this.hd = hd;
    }

    private int getType() {
        return type;
    }

    private void setType(int type) {
        this.type = type;
    }

    private int getFee() {
        return fee;
    }

    private void setFee(int fee) {
        this.fee = fee;
    }

    private String getRemark() {
        return remark;
    }

    private void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Unlike the other data fields this one is private, so only code inside this class can reach
     * it.
     */
    private String remark;

    private int getStatus() {
        return status;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    /**
     * 把 ManualMatch 转换为 ChannelInfo
     * @param ch
     * @return
     */
    private static ChannelInfo fromManualMatch(ManualMatchData.Ch ch) {
        // Example: a source channel with cid 5 and num 12 gives channelId 5, number 12 and status
        // 0.
        ChannelInfo res = new ChannelInfo();
        res.setChannelId(ch.cid);
        res.setName(ch.name);
        res.setNumber(ch.num);
        res.setType(ch.type);
        res.setStatus(0);
        res.setCtrId(ch.ctrid);
        res.setHd(ch.hd);
        res.setFee(ch.fee);
        res.setLogo(ch.logo);
        res.pulse = ch.pulse;
        return res;
    }
}
