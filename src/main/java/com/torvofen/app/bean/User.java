/*
 * A plain holder of the user's profile, plan and VIP state, with a getter and setter for most
 * fields. The home and profile pages read it from UserManager: the id feeds the video page, the
 * VIP info sets the video page's VIP flag, and the nickname and image address fill the profile
 * header. The direction, industry and position ids are strings with setters only, while planId is
 * an int.
 */
package com.torvofen.app.bean;

/**
 * 用户信息，以 Gson 存入 USER 偏好文件
 */
public class User {

    private int id;
    /**
     * Passed straight to the avatar view's setImageURI by the profile page.
     */
    private String imgurl;
    private String nickName;
    private String sex;
    private String userProvince;
    private String userAddress;
    private String education;
    private String profession;
    private String courseBasis;
    private String qqNum;
    /**
     * May be null; openRandomCourse checks it and treats a missing value as not VIP before it
     * calls isVip.
     */
    private VipInfo vipInfo;
    private String mobile;
    private int planId;
    private String planName;
    /**
     * These three have setters but no getters in this class.
     */
    private String directionId;
    private String industryId;
    private String positionId;

    /**
     * The home page puts this into the video page's user id.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserProvince() {
        return userProvince;
    }

    public void setUserProvince(String userProvince) {
        this.userProvince = userProvince;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getCourseBasis() {
        return courseBasis;
    }

    public void setCourseBasis(String courseBasis) {
        this.courseBasis = courseBasis;
    }

    public String getQqNum() {
        return qqNum;
    }

    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setDirectionId(String directionId) {
        this.directionId = directionId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }
}
