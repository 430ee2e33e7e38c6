/*
 * Profile holder that QQPlatform fills after login and hands to listeners through notifyResult;
 * toString prints each field on its own line, using the labels as written.
 */
package com.melsabex.dsharesdk.a;

public class UserInfo {

    /**
     * Holds 0 until setSex runs, and then only 1 or 2.
     */
    private int sex;// 性别 1表示男性 2表示女性

    public static int SEX_MALE =1;

    public static int SEX_FEMALE =2;

    private String nickName;// 昵称

    private String uid;// 唯一标识

    private String avatarSmall;// 头像 小图

    private String avatarMiddle;// 头像 中图

    private String avatarBig;// 头像 大图

    private String province;

    private String city;

    public static int TYPE_SMALL=1;
    public static int TYPE_MIDDLE=2;
    public static int TYPE_BIG=3;

    /**
     * Maps "男" or "m" to SEX_MALE. Every other value, including null, "f" and the empty string,
     * becomes SEX_FEMALE.
     */
    public void setSex(String sex) {
        if("男".equals(sex) || "m".equals(sex)){
            this.sex = SEX_MALE;
        }else{
            this.sex = SEX_FEMALE;
        }
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }



    public void setAvatarBig(String avatarBig) {
        this.avatarBig = avatarBig;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        return "sex=" + sex + "\n" +
                "nickName=" + nickName + "\n" +
                "uid=" + uid + "\n" +
                "avatorSmall=" + avatarSmall + "\n"+
                "avatorMiddle=" + avatarMiddle + "\n"+
                "avatorBig=" + avatarBig + "\n"+
                "province=" + province + "\n"+
                "city=" + city + "\n";
    }
}
