/* Stand-in for the outside account SDK's profile of a signed-in user (com.xiaomi.accountsdk): called members only. */
package com.xiaomi.accountsdk.account.data;

public class XiaomiUserInfo {
    private final String userId;
    private final String nickName;
    private final String avatarAddress;

    public XiaomiUserInfo(String userId, String nickName, String avatarAddress) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatarAddress = avatarAddress;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarAddress() {
        return avatarAddress;
    }
}
