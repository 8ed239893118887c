/*
 * Holds the shared numeric and string codes used by the IM library: message formats, message
 * directions, send states, conversation types, call layout and call state codes, and relative-type
 * ids. getIconDrawables turns a relative-type id into an avatar image resource; the rest are plain
 * value holders.
 */
package com.hx.hximlib.modle;

import com.hx.hximlib.R;

public class Constant {
    //消息格式
    public static final String TEXT = "text",
            VOICE = "voice",
            IMAGE = "image",
            VIDEO = "video";

    //消息方向
    public static class ContentMessageDirection {
        public static final int SEND = 1;
        public static final int RECEIVE = 2;
    }

    //消息状态
    public static class ContentMessageSentStatus {
        public static final int SENDING = 10;
        public static final int FAILED = 20;
        public static final int SENT = 30;
        public static final int RECEIVED = 40;
        public static final int READ = 50;
        public static final int DESTROYED = 60;
        public static final int CANCELED = 70;
    }

    //通话布局
    public static int CONNECT_CALL_LAYOUT = 1;
    public static int HANDUP_CALL_LAYOUT = 2;
    public static int OUTGOING_CALL_LAYOUT = 0;


    //双击监听
    public static int DOUBLE_CLICK_TIME = 1000;

    /**
     * NONE is 0 and there is no 10, so the codes run from 0 to 9 and then 11.
     */
    public static final int PRIVATE = 1, //单聊
            DISCUSSION = 2, //讨论组
            GROUP = 3, //普通群聊
            CHATROOM = 4, //聊天室
            CUSTOMER_SERVICE = 5, //客服
            SYSTEM = 6, //系统会话
            APP_PUBLIC_SERVICE = 7, //订阅号
            PUBLIC_SERVICE = 8, //公众服务号
            PUSH_SERVICE = 9, //应用内推送服务号
            ENCRYPTED = 11, //加密会话
            NONE = 0;


    public static final int CHANGE_F2 = 4001,
            CHANGE_F3 = 4002,
            HOME = 4003;

    /**
     * 视频通话状态，
     * 1000-2000区间内，表示本地错误
     * 2000-3000区间内，表示本地操作
     * 3000及以上，表示对端的状态
     */
    public final static int
            LOCAL_ACCEPT = 2002,//本地接听
            LOCAL_CANCEL = 2004,//本地取消
            LOCAL_HAND_UP = 2003,//本地挂机
            REMOTE_CANCEL = 3006,//对端取消
            REMOTE_ACCEPT = 3008,//远程接听
            REMOTE_HAND_UP = 3007,//远程挂机


            LOCAL_REFUSE = 2005,//本地拒绝
            REMOTE_REJECT = 3009,//远程拒绝
            REMOTE_BUSY = 3005,//远程 繁忙


            END_CALL = 1009,//结束通话
            RECEIVE_CALL = 1003,//被呼叫过来的
            OVER_TIME = 1002,//超时
            NET_ERROR = 1001,//网络错误
            UNKNOWN_CAST_DISCONNECTED = 1007,
            TTMEOUT_NOT_OPERATED = 1008,//无应
            RONG_DISCONNECTED = 1005;


    //爸爸72
    private static final int BABA = 72;
    //妈妈73
    private static final int MAMA = 73;
    //奶奶74
    private static final int NAINAI = 74;
    //爷爷75
    private static final int YEYE = 75;
    //姥姥76
    private static final int LAOLAO = 76;
    //姥爷77
    private static final int LAOYE = 77;
    //外婆78
    private static final int WAIPO = 78;
    //外公79
    private static final int WAIGONG = 79;
    //姑姑80
    private static final int GUGU = 80;
    //舅舅81
    private static final int JIUJIU = 81;
    //阿姨82
    private static final int AYI = 82;
    //叔叔83
    private static final int SHUSHU = 83;
    //干妈84
    private static final int GANMA = 84;
    //其他85
    private static final int QITA = 85;
    //哥哥396
    private static final int GEGE = 396;
    //姐姐397
    private static final int JIEJIE = 397;
    //舅妈509
    private static final int JIUMA = 509;
    //姑父504
    private static final int GUFU = 504;
    //姨父505
    private static final int YIFU = 505;
    //小姨506
    private static final int XIAOYI = 506;
    //伯父507
    private static final int BOFU = 507;
    //伯母508
    private static final int BOMU = 508;
    //干爹510
    private static final int GANDIE = 510;


    //provide icon of contact
    public static int getIconDrawables(int fromId) {
        // Several relatives share one image: 76 (LAOLAO) and 78 (WAIPO) fall through to nainai_74,
        // 505 (YIFU) to shushu_83 and 506 (XIAOYI) to ayi_82. QITA and any id not listed, such as
        // 0 or a negative value, return gege_396, so the method never fails on unknown input.
        switch (fromId) {
            case BABA:
                return R.mipmap.baba_72;
            case MAMA:
                return R.mipmap.mama_73;
            case NAINAI:
            case LAOLAO:
            case WAIPO:
                return R.mipmap.nainai_74;
            case LAOYE:
            case YEYE:
            case WAIGONG:
                return R.mipmap.yeye_75;
            case GUGU:
            case AYI:
            case GANMA:
                return R.mipmap.ayi_82;
            case JIUJIU:
            case SHUSHU:
                return R.mipmap.shushu_83;
            case GEGE:
                return R.mipmap.gege_396;
            case JIEJIE:
                return R.mipmap.jiejie_397;
            // These ids return the same shushu_83 image as JIUJIU and SHUSHU above; splitting them
            // into separate case groups does not change the result.
            case GUFU:
            case YIFU:
            case BOFU:
                return R.mipmap.shushu_83;
            case BOMU:
            case JIUMA:
                return R.mipmap.ayi_82;
            case XIAOYI:
                return R.mipmap.ayi_82;

            case GANDIE:
                return R.mipmap.shushu_83;

            // Listing QITA separately gives the same result as default; it only documents that the
            // other-relative id maps to gege_396.
            case QITA:
                return R.mipmap.gege_396;
            default:
                return R.mipmap.gege_396;


        }
    }


}
