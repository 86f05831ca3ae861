/*
 * Holds constants shared by implementing classes: full endpoint URLs for account, device data,
 * power, message, feedback, push and log calls, the product id sent with requests, and five small
 * integer codes. GetNetData implements this interface so it can use these names without qualifying
 * them. As interface fields they are implicitly public, static and final.
 */
package com.vellenia.junmle.base.network;

/**
 * 网络api接口
 */

public interface LocationData {
    /**
     * FRONT is the common base address; each URL below is written out in full rather than built
     * from it.
     */
    String FRONT = "https://api.vendor.example/";
    String POST_LOG_IN_URL ="https://api.vendor.example/sjtyApi/app/login";
    String POST_REGIST_URL ="https://api.vendor.example/sjtyApi/app/registerWithAll";//注册
    String POST_CHECK_SESSION_URL ="https://api.vendor.example/sjtyApi/app/checkSession";
    String GET_CODE ="https://api.vendor.example/sjtyApi/app/sendCode_1";//获取验证码
    String POST_RESET_URL ="https://api.vendor.example/sjtyApi/app/updatePwdByCode";//重置密码
    String PUT_USER_INFO_URL ="https://api.vendor.example/sjtyApi/app/clientUser/update";//更新用户信息
    String PUT_USER_IMG = "https://api.vendor.example/sjtyApi/app/clientUser/updatePortrait";
    String GET_YEAR_URL ="https://api.vendor.example/sjtyApi/app/upsData/selectByYYYY";
    String GET_MONTH_URL ="https://api.vendor.example/sjtyApi/app/upsData/selectByMM";
    String GET_DAY_URL ="https://api.vendor.example/sjtyApi/app/upsData/selectByDay";
    String POST_HISTORY_DATA_URL ="https://api.vendor.example/sjtyApi/app/upsData/addbatch";// 上传历史数据
    String BATCH_READING = "https://api.vendor.example/sjtyApi/app/message/readBatch";//标记已读
    String DEL_BATCH_READING = "https://api.vendor.example/sjtyApi/app/message/delBatch";//批量删除消息
    String GET_POWER_DAY = "https://api.vendor.example/sjtyApi/app/upsData/selectPowerByyyyyMMdd";
    String GET_POWER_MONTH = "https://api.vendor.example/sjtyApi/app/upsData/selectPowerByMM";
    String GET_POWER_YEAR = "https://api.vendor.example/sjtyApi/app/upsData/selectPowerByYYYY";
    String POST_LAST_TIME = "https://api.vendor.example//sjtyApi/app/upsData/addCheckTime";
    String POST_FEED_BACK ="https://api.vendor.example/sjtyApi/app/feedback/add";//反馈
    String POST_NEW_NAME = "https://api.vendor.example//sjtyApi/app/upsData/updateNameWithUuids";
    String GET_MESSAGE ="https://api.vendor.example/sjtyApi/app/message/getList";
    String POST_MESSAGE ="https://api.vendor.example/sjtyApi/app/message/addBatch";
    String POST_PUSH ="https://api.vendor.example//sjtyApi/app/jpush/add";
    String GET_LAST_TIME ="https://api.vendor.example//sjtyApi/app/upsData/selectColLastDate";
    String POST_LONGITUDE ="https://api.vendor.example//sjtyApi/app/clientUser/setLngLat";
    String GET_EQUIPMENT ="https://api.vendor.example/sjtyApi/app/upsData/getDevices";
    String POST_LOG = "https://api.vendor.example//sjtyApi/app/appUsedLog/add";//日志
    String POST_LOGIN = "https://api.vendor.example//sjtyApi/app/loginWithTripartite";
    /**
     * Sent as the productId field by seven of the ten GetNetData calls; inspectToken,
     * reNameEquipment and postLngLat leave it out.
     */
    String PRODUCT_ID = "YOUR_PRODUCT_ID";
    /**
     * Five distinct values from 0 to 4, so each code can be told apart wherever these constants
     * are compared.
     */
    int ISERROR = 1;
    int ISOK =0;
    int REFFRESHSUCCESS = 2;
    int REFFRESHFAIL = 3;
    int MESSSAGE = 4;
}
