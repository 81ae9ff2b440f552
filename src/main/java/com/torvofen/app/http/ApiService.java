/*
 * Declares the server's endpoints for Retrofit, which ApiClient turns into one implementation
 * shared by the app. Every method is a POST whose reply Gson maps into a BaseModle wrapper, handed
 * back as an RxJava Observable. Most send their arguments as URL-encoded form fields named by
 * @Field, one uploads a multipart image, and two send no fields at all. With the plain
 * RxJavaCallAdapterFactory, each subscription makes a fresh HTTP call on the subscribing thread,
 * and a non-2xx status arrives as onError rather than onNext.
 */
package com.torvofen.app.http;

import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.Carousel;
import com.torvofen.app.bean.ChangeStuPlanListBean;
import com.torvofen.app.bean.Course;
import com.torvofen.app.bean.ListPlanItemBean;
import com.torvofen.app.bean.LogoutBean;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.bean.NoticeReadBean;
import com.torvofen.app.bean.OrderInfo;
import com.torvofen.app.bean.Plan;
import com.torvofen.app.bean.PlanCompleteBean;
import com.torvofen.app.bean.PlanCreateBean;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PlanDetailBean;
import com.torvofen.app.bean.PlanLearningPartner;
import com.torvofen.app.bean.PlanValidateBean;
import com.torvofen.app.bean.QuestionReadBean;
import com.torvofen.app.bean.QuestionSaveBean;
import com.torvofen.app.bean.RandomCourse;
import com.torvofen.app.bean.Session;
import com.torvofen.app.bean.StudyCalendarBean;
import com.torvofen.app.bean.UploadUrl;
import com.torvofen.app.bean.User;
import com.torvofen.app.bean.VerCode;
import com.torvofen.app.bean.WxprePay;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    /**
     * 获取推动
     *
     * @return
     */
    @POST("/carousel/list")
    Observable<BaseModle<List<Carousel>>> getCarousels();

    /**
     * 获取推荐计划列表
     *
     * @param num
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/recommend")
    Observable<BaseModle<List<Plan>>> getRecommendedPlans(@Field("number") int num);

    /**
     * 获取全部课程方向列表
     *
     * @param directionId
     * @param page
     * @param size
     * @return
     */
    @FormUrlEncoded
    @POST("/course/list")
    Observable<BaseModle<List<Course>>> getCoursesByDirectionPosition(@Field("directionId") int directionId, @Field("positionId") int positionId,
                                                                      @Field("page") int page,
                                                                      @Field("size") int size);

    /**
     * 获取全部课程行业列表
     *
     * @param directionId
     * @param industryId
     * @param page
     * @param size
     * @return
     */
    @FormUrlEncoded
    @POST("/course/list")
    Observable<BaseModle<List<Course>>> getCoursesByDirectionIndustry(@Field("directionId") int directionId, @Field("industryId") int industryId, @Field("page") int page, @Field("size") int size);

    /**
     * 选择职位后的课程列表
     *
     * @param userId
     * @param directionId
     * @param positionId
     * @param page
     * @param size
     * @return
     */
    @FormUrlEncoded
    @POST("/course/list")
    Observable<BaseModle<List<Course>>> getCoursesByUserDirection(@Field("userId") int userId, @Field("directionId") int directionId, @Field("positionId") int positionId, @Field("page") int page, @Field("size") int size);

    /**
     * 选择职位后的课程列表
     *
     * @param userId
     * @param directionId
     * @param industryId
     * @param page
     * @param size
     * @return
     */
    @FormUrlEncoded
    @POST("/course/list")
    Observable<BaseModle<List<Course>>> getCoursesByUserDirectionIndustry(@Field("userId") int userId, @Field("directionId") int directionId, @Field("industryId") int industryId, @Field("page") int page, @Field("size") int size);

    /**
     * 获取最新课程
     *
     * @param ids
     * @return
     */
    @FormUrlEncoded
    @POST("/course/random")
    Observable<BaseModle<List<RandomCourse>>> getRandomCourses(@Field("ids") String ids);

    /**
     * 获取验证码
     *
     * @param mobile
     * @param type
     * @return
     */
    @FormUrlEncoded
    @POST("/user/captcha/sms")
    Observable<BaseModle<VerCode>> sendSmsCaptcha(@Field("mobile") String mobile, @Field("type") int type);

    /**
     * 注册
     *
     * @param mobile
     * @param captcha
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("/user/register")
    Observable<BaseModle<User>> register(@Field("mobile") String mobile, @Field("captcha") String captcha, @Field("password") String password);

    /**
     * Same endpoint and fields as register plus sex; because a null String field is omitted,
     * passing null for sex sends exactly what register does.
     */
    @FormUrlEncoded
    @POST("/user/register")
    Observable<BaseModle<User>> registerWithSex(@Field("mobile") String mobile,
                                                @Field("captcha") String captcha,
                                                @Field("password") String password,
                                                @Field("sex") String sex);

    /**
     * 登陆
     *
     * @param mobile
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("/user/login")
    Observable<BaseModle<User>> login(@Field("mobile") String mobile,
                                      @Field("password") String password);

    /**
     * 第三方登陆
     *
     * @param type
     * @param id   用户唯一id
     * @return
     */
    @FormUrlEncoded
    @POST("/user/login/other")
    Observable<BaseModle<User>> loginOther(@Field("type") int type, @Field("id") String id);

    /**
     * Sends the mobile, captcha and password together with the type and id that loginOther also
     * takes, plus nickName and url; any of these String values given as null is left out of the
     * form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/user/bind")
    Observable<BaseModle<User>> bindOtherAccount(@Field("mobile") String mobile,
                                                 @Field("captcha") String captcha,
                                                 @Field("password") String password,
                                                 @Field("type") int type,
                                                 @Field("id") String id,
                                                 @Field("nickName") String nickName,
                                                 @Field("url") String url);

    /**
     * 修改用户信息
     *
     * @param id
     * @param param
     * @return
     */
    @FormUrlEncoded
    @POST("/user/modify")
    Observable<BaseModle> modifyUser(@Field("id") int id, @FieldMap Map<String, Object> param);

    /**
     * 退出登录
     *
     * @param mobile
     * @return
     */
    @FormUrlEncoded
    @POST("/user/logout")
    Observable<BaseModle<LogoutBean>> logout(@Field("mobile") String mobile);

    /**
     * 修改密码
     *
     * @param phone
     * @param VCode
     * @param newPwd
     * @return
     */
    @FormUrlEncoded
    @POST("/user/password/modify")
    Observable<BaseModle> changePassword(@Field("mobile") String phone, @Field("captcha") String VCode, @Field("password") String newPwd);

    /**
     * 获取个人资料
     *
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/user/detail")
    Observable<BaseModle<User>> getUserDetail(@Field("id") int id);

    /**
     * 获取计划列表
     *
     * @param userId
     * @param pageNo
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/list")
    Observable<BaseModle<ArrayList<ChangeStuPlanListBean>>> getUserPlans(@Field("userId") int userId,
                                                                         @Field("page") int pageNo,
                                                                         @Field("size") int pageSize);

    /**
     * 计划详情
     *
     * @param planId
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/detail")
    Observable<BaseModle<PlanDetailBean>> getPlanDetail(@Field("planId") int planId, @Field("userId") int userId);

    /**
     * 创建计划
     *
     * @param userId
     * @param directionId
     * @param positionId
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/create")
    Observable<BaseModle<PlanCreateBean>> createPlan(@Field("userId") int userId, @Field("directionId") int directionId, @Field("positionId") int positionId);


    /**
     * 创建计划
     *
     * @param userId
     * @param directionId
     * @param positionId
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/create")
    Observable<BaseModle<PlanCreateBean>> createPlanWithIndustry(@Field("userId") int userId, @Field("directionId") int directionId,
                                               @Field("industryId") int industryId, @Field("positionId") int positionId);

    /**
     * 设置我的计划
     *
     * @param id
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/set/user/current")
    Observable<BaseModle<PlanValidateBean>> setCurrentPlan(@Field("id") int id, @Field("userId") int userId);

    /**
     * 获取我的计划
     *
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/get/user/current")
    Observable<BaseModle<PlanCurrentBean>> getCurrentPlan(@Field("userId") int userId);

    /**
     * 完成计划
     *
     * @param userId
     * @param planId
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/complete")
    Observable<BaseModle<PlanCompleteBean>> completePlan(@Field("userId") int userId, @Field("planId") int planId);

    /**
     * 登出操作
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/user/session/status")
    Observable<BaseModle<Session>> getSessionStatus(@Field("userId") String userId);

    /**
     * 上传图片
     *
     * @param file
     * @return
     */
    @Multipart
    @POST("/file/upload/image")
    Observable<BaseModle<UploadUrl>> uploadImage(@Part MultipartBody.Part file);

    /**
     * 问讯老师
     *
     * @param userId
     * @param courseId
     * @param lectureId
     * @param questions
     * @return
     */
    @FormUrlEncoded
    @POST("/question/save")
    Observable<BaseModle<QuestionSaveBean>> saveQuestions(@Field("userId") int userId, @Field("courseId") int courseId, @Field("lectureId") int lectureId, @Field("questions") String questions);

    /**
     * 获取问答列表
     *
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("/question/read")
    Observable<BaseModle<QuestionReadBean>> readQuestions(@Field("userId") int userId, @Field("lastReadTime") long lastReadTime);

    /**
     * 获取计划分类
     *
     * @return
     */
    @POST("/category/list/plan")
    Observable<BaseModle<ArrayList<ListPlanItemBean>>> getPlanCategories();

    /**
     * 验证计划
     *
     * @param userid
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/validate")
    Observable<BaseModle<PlanValidateBean>> validatePlan(@Field("userId") int userid, @Field("currentTime") String currentTime);


    /**
     * 删除我的计划
     *
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/remove")
    Observable<BaseModle<PlanValidateBean>> removePlan(@Field("id") int id);

    /**
     * 我的同学们
     *
     * @param planId
     * @param number
     * @return
     */
    @FormUrlEncoded
    @POST("/plan/learning/partner")
    Observable<BaseModle<PlanLearningPartner>> getLearningPartners(@Field("planId") int planId, @Field("number") int number);

    /**
     * 通知中心
     * @param page
     * @param size
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("/notice/list")
    Observable<BaseModle<ArrayList<NoticeBean>>> getNotices(@Field("page") int page, @Field("size") int size,@Field("userId") int userId);


    /**
     * 多点登陆
     *
     * @param userInfo
     * @return
     */
    @FormUrlEncoded
    @POST("/user/login/duia")
    Observable<BaseModle<User>> loginDuia(@Field("userInfo") String userInfo);


    /**
     * 通知中心已读
     *
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/notice/read")
    Observable<BaseModle<NoticeReadBean>> readNotice(@Field("id") int id);

    /**
     * 订单信息
     *
     * @param courseId
     * @return
     */
    @FormUrlEncoded
    @POST("/order/info")
    Observable<BaseModle<OrderInfo>> getOrderInfo(@Field("id") int courseId);

    /**
     * 订单取消
     *
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/order/cancel")
    Observable<BaseModle> cancelOrder(@Field("id") int id);

    /**
     * 微信支付调用后台订单
     *
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/order/wx/prepay")
    Observable<BaseModle<WxprePay>> prepayWechat(@Field("id") int id);

    /**
     * 学习日历
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/study/calendar")
    Observable<BaseModle<StudyCalendarBean>> getStudyCalendar(@Field("userId") int id);
}
