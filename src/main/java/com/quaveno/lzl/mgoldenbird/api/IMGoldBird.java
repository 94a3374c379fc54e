package com.quaveno.lzl.mgoldenbird.api;

import com.quaveno.lzl.mgoldenbird.bean.entity.AchievementBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.AddAddressBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.AddCommentBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.AgentGradeInfo;
import com.quaveno.lzl.mgoldenbird.bean.entity.AgentInviteLink;
import com.quaveno.lzl.mgoldenbird.bean.entity.AuthCertificate;
import com.quaveno.lzl.mgoldenbird.bean.entity.BannerBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.CollectBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommentBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommunityBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.ContactBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.DefaultAddressBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.ExpressCompanyBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.GoodsBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.GoodsDetailBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.InviteRecordBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.LikeBackCode;
import com.quaveno.lzl.mgoldenbird.bean.entity.LoginBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.LogisticsBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.LowerPriceBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.MonthSalesBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.Order;
import com.quaveno.lzl.mgoldenbird.bean.entity.OrderDetail;
import com.quaveno.lzl.mgoldenbird.bean.entity.PaymentBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.QiNiuToken;
import com.quaveno.lzl.mgoldenbird.bean.entity.ShippingAddressBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.ShopCartBean;
import com.quaveno.lzl.mgoldenbird.bean.entity.UserInfo;
import com.quaveno.lzl.mgoldenbird.bean.entity.YearSalesBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Description:接口
 */
public interface IMGoldBird {
    /**
     * 登陆方法
     *
     * @param username
     * @param password
     * @param device_token
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Call<LoginBean> getLoginBackData(@Field("username") String username, @Field("password") String password, @Field("device_token") String device_token);

    /**
     * 退出登录
     *
     * @return
     */
    @GET("api/user/logout")
    Call<CommonBackCode> exitLogin();

    /**
     * 获取首页banner列表
     *
     * @return
     */
    @GET("api/banner/getBannerList")
    Call<BannerBean> getBannerList();

    /**
     * 商品列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/goods/goodsList")
    Call<GoodsBean> getGoodsListData(@FieldMap Map<String, String> params);

    /**
     * 商品详情
     *
     * @param goods_id
     * @return
     */
    @GET("api/goods/goodsInfo")
    Call<GoodsDetailBean> getGoodsDetailInfo(@Query("goods_id") String goods_id);

    /**
     * 添加购物车
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/cart/addCart")
    Call<UserInfo> addCart(@FieldMap Map<String, String> params);

    /**
     * 资料修改
     *
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/edit")
    Call<UserInfo> changeUserInfo(@FieldMap Map<String, String> params);

    /**
     * 用户反馈
     *
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/feedback")
    Call<CommonBackCode> commitFeedback(@Field("content") String content);

    /**
     * 查看支付方式
     *
     * @return
     */
    @GET("api/app_config/pay")
    Call<PaymentBean> getPayment();

    /**
     * 获取订单列表
     *
     * @return
     */
    @FormUrlEncoded
    @POST("api/order/getorderList")
    Call<Order> getMyOrderList(@FieldMap Map<String, String> params);

    /**
     * 发货
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/order/shenhe/act/send")
    Call<CommonBackCode> orderAuditOneselfShipments(@FieldMap Map<String, String> params);

    /**
     * 获取认证证书
     *
     * @return
     */
    @GET("api/user/authCertificate")
    Call<AuthCertificate> getAuthCertificate();

    /**
     * 获取通讯录列表
     *
     * @return
     */
    @GET("api/user/getUserTree")
    Call<ContactBean> getContactList();

    /**
     * 上传图片七牛秘钥
     *
     * @param bucket
     * @return
     */
    @GET("api/app_config/getQiNiuToken")
    Call<QiNiuToken> getQiNiuToken(@Query("bucket") String bucket);

    /**
     * 添加动态
     *
     * @return
     */
    @FormUrlEncoded
    @POST("api/dynamic/addDynamic")
    Call<CommonBackCode> issueDynamic(@FieldMap Map<String, String> params);

    /**
     * 审核订单
     *
     * @param order_id
     * @param remark
     * @return
     */
    @FormUrlEncoded
    @POST("api/order/shenhe/act/refuse")
    Call<CommonBackCode> orderAuditRefuse(@Field("order_id") String order_id, @Field("remark") String remark);

    /**
     * 审核订单
     *
     * @param order_id
     * @return
     */
    @FormUrlEncoded
    @POST("api/order/shenhe/act/submit")
    Call<CommonBackCode> orderAuditCommitSup(@Field("order_id") String order_id);

    /**
     * 获取动态列表
     *
     * @param params
     * @return
     */
    @GET("api/dynamic/getDynamicList")
    Call<CommunityBean> getDynamicList(@QueryMap Map<String, Integer> params);

    /**
     * 点赞
     *
     * @param dynamic_id
     * @return
     */
    @GET("api/dynamic/zan")
    Call<LikeBackCode> like(@Query("dynamic_id") int dynamic_id);

    /**
     * 添加评论
     *
     * @return
     */
    @FormUrlEncoded
    @POST("api/dynamic/addComment")
    Call<AddCommentBackCode> addComment(@Field("content") String content, @FieldMap Map<String, String> params);

    /**
     * 删除评论
     *
     * @return
     */
    @GET("api/dynamic/delComment")
    Call<CommonBackCode> delComment(@Query("dynamic_id") String dynamic_id, @Query("comment_id") String comment_id);

    /**
     * 收藏
     *
     * @param dynamic_id
     * @return
     */
    @GET("api/dynamic/collect")
    Call<CollectBackCode> collect(@Query("dynamic_id") int dynamic_id);

    /**
     * 获取评论列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/dynamic/getCommentList")
    Call<CommentBean> getDynamicCommentList(@FieldMap Map<String, Integer> params);

    /**
     * 获取收藏列表
     * page, list_rows
     *
     * @return
     */
    @GET("api/dynamic/getCollectList")
    Call<CommunityBean> getCollectList(@Query("page") int page, @Query("list_rows") int list_rows);

    /**
     * 删除动态
     * dynamic_id
     *
     * @param dynamic_id
     * @return
     */
    @FormUrlEncoded
    @POST("api/dynamic/delDynamic")
    Call<CommonBackCode> deleteDynamic(@Field("dynamic_id") int dynamic_id);

    /**
     * 获取订单详情
     *
     * @param order_id
     * @return
     */
    @GET("api/order/getOrderDetail")
    Call<OrderDetail> getOrderDetailInfo(@Query("order_id") String order_id);

    /**
     * 获取物流快递公司列表
     *
     * @return
     */
    @GET("api/shipping/getList")
    Call<ExpressCompanyBean> getExpressCompanyList();

    /**
     * 订单发货
     *
     * @param order_sn
     * @return
     */
    @FormUrlEncoded
    @POST("api/order/sendOutGoods")
    Call<CommonBackCode> remindShipments(@Field("order_sn") String order_sn);

    /**
     * 获取我的个人数据月销售额统计
     *
     * @param month
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/getMonthlySalesByGoods")
    Call<MonthSalesBean> getMonthSalesChart(@Field("month") String month);

    /**
     * 获取我的个人数据本年度销售额
     *
     * @param year
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/getYearSalesAmount")
    Call<YearSalesBean> getYearSalesChart(@Field("year") String year);

    /**
     * 查看下级列表
     *
     * @param params
     * @return
     */
    @GET("api/order/getOrderChilds")
    Call<Order> getLowerOrderList(@QueryMap Map<String, String> params);

    /**
     * 获取我的业绩数据
     *
     * @return
     */
    @GET("api/user/getAchievement")
    Call<AchievementBean> getAchievementData();

    /**
     * 设置默认地址
     *
     * @param address_id
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/setDefaultAddress")
    Call<CommonBackCode> setDefaultAddress(@Field("address_id") int address_id);

    /**
     * 删除个人收货地址
     *
     * @param address_id 地址id
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/delAddress")
    Call<CommonBackCode> delAddressBack(@Field("address_id") int address_id);

    /**
     * 修改个人收货地址
     *
     * @param address_id 地址id
     * @param consignee  收货人姓名
     * @param mobile     手机
     * @param province   省份
     * @param city       城市
     * @param district   地区
     * @param address    地址详情
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/editAddress")
    Call<CommonBackCode> compileAddressBack(@Field("address_id") int address_id, @Field("consignee") String consignee,
                                            @Field("mobile") String mobile, @Field("province") String province,
                                            @Field("city") String city, @Field("district") String district,
                                            @Field("address") String address);

    /**
     * 获取代理等级信息
     *
     * @return
     */
    @GET("api/user/getProxyLevelInfo")
    Call<AgentGradeInfo> getAgentGradeInfo();

    /**
     * 升级代理
     *
     * @param level 直升级别
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/upgrade")
    Call<CommonBackCode> agentUpGrade(@Field("level") int level);

    /**
     * 查看直升邀请链接
     *
     * @param invite_level 直升到多少级
     * @return
     */
    @GET("api/user/getProxyInviteLink")
    Call<AgentInviteLink> getAgentInviteLink(@Query("invite_level") int invite_level);

    /**
     * 查看直升邀请记录
     *
     * @param page 页数
     * @return
     */
    @GET("api/user/getProxyInviteLog")
    Call<InviteRecordBean> getAgentInviteRecord(@Query("page") int page);

    /**
     * 获取代理商品价格
     *
     * @param user_level_id 直升到多少级
     * @return
     */
    @GET("api/user/getProxyGoodsPrice")
    Call<LowerPriceBean> getAgentGoodsPrice(@Query("user_level_id")String user_level_id);

    /**
     * 查看默认地址
     *
     * @return
     */
    @GET("api/user/getDefaultAddress")
    Call<DefaultAddressBean> getDefaultAddress();

    /**
     * 查看地址列表
     *
     * @return
     */
    @GET("api/user/getAddress")
    Call<ShippingAddressBean> getShippngAddress();

    /**
     * 获取用户信息
     */
    @GET("api/user/getUserInfo")
    Call<UserInfo> getUserInfo (@Query("user_id")int user_id);

    /**
     * 购物车列表
     */
    @GET("api/cart/cartList")
    Call<ShopCartBean> getCartList();

    /**
     * 获取物流信息
     *
     * @param order_sn
     * @return
     */
    @GET("api/order/getOrderShipping")
    Call<LogisticsBean> getOrderLogisticsInfo(@Query("order_sn") String order_sn);

    /**
     * 创建订单
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/order/create")
    Call<CommonBackCode> createOrder(@FieldMap Map<String, String> params);

    /**
     * 重置密码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/resetPwd")
    Call<CommonBackCode>resetPassword(@FieldMap Map<String, String> params);

    /**
     * 删除购物车
     */
    @FormUrlEncoded
    @POST("api/cart/del")
    Call<CommonBackCode> delCartShop(@Field("cart_ids") String cart_ids);

    /**
     * 备注：审核注册
     *
     * @param user_id
     * @param is_shenhe
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/checkReg")
    Call<CommonBackCode> registCheck(@Field("user_id") String user_id, @Field("is_shenhe") int is_shenhe);

    /**
     * 备注：审核升级代理
     *
     * @param upgrade_id
     * @param is_shenhe
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/checkUpgrade")
    Call<CommonBackCode> upgradeCheck(@Field("upgrade_id") String upgrade_id, @Field("is_shenhe") int is_shenhe);

    /**
     * 添加收货地址
     *
     * @param consignee 收货人姓名
     * @param mobile
     * @param province
     * @param city
     * @param district
     * @param address
     * @return
     */
    @FormUrlEncoded
    @POST("api/user/addAddress")
    Call<AddAddressBean> getAddAddressBack(@Field("consignee") String consignee, @Field("mobile") String mobile,
                                           @Field("province") String province, @Field("city") String city,
                                           @Field("district") String district, @Field("address") String address);

    /**
     * 确认收货
     */
    @FormUrlEncoded
    @POST("api/order/confirmShouhuo")
    Call<CommonBackCode> confirmReceiveGoods(@Field("order_id") String order_id);
}
