/*
 * Declares the client contract for a remote account, messaging and device-data service. String
 * constants hold full endpoint URLs, each made by appending a path to the shared FRONT prefix, and
 * int constants hold status codes. Each declared operation returns void and takes its inputs plus
 * a RequestBack, so callers get results only through that callback, never from the call itself. As
 * interface fields, all constants are implicitly public static final and are shared by every
 * implementation.
 */
package com.vellenia.sjtynetworklibrary.interfaces;

/**
 * 网络请求
 */

public interface SjtyDataCenterApiInterface {
        /**
         * Prefix concatenated into every URL constant below, so changing it retargets all
         * endpoints together; the concatenation happens once, when the interface is initialised.
         */
        String FRONT = "https://api.service.example/";

        //登陆的url
        String POST_LOG_IN_URL = FRONT+"sjtyApi/app/login";
        //验证码获取得url
        String  GET_CODE= FRONT+"sjtyApi/app/sendCode_1";
        //注册
        String POST_REGIST_URL = FRONT+"sjtyApi/app/registerWithAll";
        //重置密码
        String  POST_RESET_URL= FRONT+"sjtyApi/app/updatePwdByCode";
        //检测session
        String POST_CHECK_SESSION_URL = FRONT+"sjtyApi/app/checkSession";
        //修改用户信息
        String PUT_USER_INFO_URL = FRONT+"sjtyApi/app/clientUser/update";
        //上传设备信息历史数据
        String POST_HISTORY_DATA_URL = FRONT+"sjtyApi/app/upsData/addbatch";
        //获取年数据
        String GET_YEAR_URL = FRONT+"sjtyApi/app/upsData/selectByYYYY";
        //获取月数据
        String GET_MONTH_URL = FRONT+"sjtyApi/app/upsData/selectByMM";
        //获取日数据
        String GET_DAY_URL = FRONT+"sjtyApi/app/upsData/selectByDay";
        //上传图片
        String PUT_USER_IMG = FRONT+"sjtyApi/app/clientUser/updatePortrait";
        //上传推送设备id的接口
        String POST_PUSH = FRONT+"/sjtyApi/app/jpush/add";
        //获取意见反馈列表
        String GET_FEEDBACK_LIST = FRONT+"sjtyApi/app/feedback/getList";
        //提交意见反馈
        String POST_FEED_BACK = FRONT+"sjtyApi/app/feedback/add";
        //获取最后一次上传设备历史数据的时间
        String GET_LAST_TIME = FRONT+"/sjtyApi/app/upsData/selectColLastDate";
        //上传上次请求数据时间
        String POST_LAST_TIME = FRONT+"/sjtyApi/app/upsData/addCheckTime";
        //年度耗电
        String GET_POWER_YEAR = FRONT+"sjtyApi/app/upsData/selectPowerByYYYY";
        //月度用电
        String GET_POWER_MONTH = FRONT+"sjtyApi/app/upsData/selectPowerByMM";
        //日用电量
        String GET_POWER_DAY = FRONT+"sjtyApi/app/upsData/selectPowerByyyyyMMdd";
        //获取消息列表
        String GET_MESSAGE = FRONT+"sjtyApi/app/message/getList";
        //获取设备信息
        String GET_EQUIPMENT = FRONT+"sjtyApi/app/upsData/getDevices";
        //修改设备名称
        String POST_NEW_NAME = FRONT+"/sjtyApi/app/upsData/updateNameWithUuids";
        //添加推送消息
        String POST_MESSAGE = FRONT+"sjtyApi/app/message/addBatch";
        //批量删除
        String DEL_BATCH_READING = FRONT+"sjtyApi/app/message/delBatch";
        //批量阅读
        String BATCH_READING =  FRONT+"sjtyApi/app/message/readBatch";
        //第三方登录
        String WECHAT_REGISTER= FRONT+"/sjtyApi/app/loginWithTripartite";
        //第三方登录
        String POST_LOGIN= FRONT+"/sjtyApi/app/loginWithTripartite";
        // 设置定位
        String POST_LONGITUDE= FRONT+"/sjtyApi/app/clientUser/setLngLat";
        // 获取用户信息
        String GET_USERINFO= FRONT+"/sjtyApi/app/clientUser/getSelfInfo";
        //记录打开时间
        String POST_LOG = FRONT+"/sjtyApi/app/appUsedLog/add";
        //广告卖
        String AD_PUT_PRODUCT= FRONT+"/sjtyApi/app/adPutProduct/page";
        // 首次点击
        String FRIST_USED= FRONT+"/sjtyApi/app/distributorMac/fisrtUsed";
        // 是否首次点击
        String GET_FRIST_USED= FRONT+"/sjtyApi/app/distributorMac/getFisrtUsed";
        //获取首页温馨提示列表
        String GET_TIPS_LIST = FRONT+"/sjtyApi/app/tips/getTipsList";
        //成功
        int ISOK = 0;
        //失败
        int ISERROR = 1;
        //刷新成功
        int REFFRESHSUCCESS = 2;
        //刷新失败
        int REFFRESHFAIL = 3;
        //推送消息
        int MESSSAGE = 4;

        /**
         * Takes only the callback, so no token or session value is passed in by the caller here.
         */
        void inspectToken(RequestBack requestBack);

        /**
         * Account and password go in as plain arguments; outcome arrives only through requestBack.
         */
        void userLogin(String account, String passWord, RequestBack requestBack);

        void getCode(String contactKey, RequestBack requestBack);

        /**
         * Parameter order matters: contactKey comes first and code fourth, matching the String
         * arguments positionally, so swapped values still compile.
         */
        void userRegister(String contactKey, String password, String name, String code, String address, RequestBack requestBack);

        /**
         * Unlike passwordReset and putUserInfo, this call receives no cookie argument.
         */
        void getUserInfo(RequestBack requestBack);

        /**
         * One of two operations whose caller must supply the cookie explicitly.
         */
        void passwordReset(String cookie, String userName, String passWord, String code, RequestBack requestBack);

        /**
         * Six parameters, five of them Strings, so callers must keep the exact order; the cookie
         * comes fifth, before the callback.
         */
        void putUserInfo(String userName, String emailaddr, String numberaddr, String addresstext, String cookie, RequestBack requestBack);

        /**
         * The image arrives as a single String rather than bytes or a file handle.
         */
        void putHead(String fileStr, RequestBack requestBack);

        void feedBack(String content, RequestBack requestBack);

        /**
         * The device is identified by sn, and name is the value to apply.
         */
        void reNameEquipment(String sn, String name, RequestBack requestBack);

        /**
         * Size is an int passed through as given; the interface sets no bounds on it.
         */
        void getTipsList(int size, RequestBack requestBack);

        void getfeedbackList(RequestBack requestBack);

        /**
         * Both type and pageNumber are plain ints, with no range set at this level.
         */
        void getAdPutProductByType(int type, int pageNumber, RequestBack requestBack);
    }
