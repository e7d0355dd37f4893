/*
 * Holds only static fields. They are endpoint addresses built by concatenation, preference keys,
 * broadcast actions, payment type codes, service ids, and a few mutable values shared across
 * screens. Every endpoint is BASE_URL, then "/api/", then its own name, so changing BASE_URL moves
 * all of them and the web pages together. The mutable fields at the end are not final and not
 * persisted, and they start from their initial values in each new process.
 */
package com.dalnoro.learnremit.util;

/**
 * The app's constants: its server addresses, preference keys, broadcast actions and the ids of
 * the services it signs in to.
 */
public class ConstantUtils {

    /** The app's own server. */
    public static final String BASE_URL = "https://m.learnapp.example";
    /**
     * API is a constant expression because BASE_URL is one. Each endpoint built from it is
     * therefore a compile-time constant, which javac copies into the classes that read it. Thanks
     * to the trailing slash a name is appended as is: checkUserInfo becomes BASE_URL followed by
     * /api/checkUserInfo.
     */
    private static final String API = BASE_URL + "/api/";

    // Server endpoints, named as the server names them.
    public static final String getFtfdInfoByQrCode = API + "getFtfdInfoByQrCode";
    /**
     * URL path segments are case-sensitive, so each name has to keep the server's spelling
     * exactly. SecondLogin and firstLogin, for example, differ in the case of their first letter.
     */
    public static final String checkUserInfo = API + "checkUserInfo";
    public static final String validateEdition = API + "validateEdition";
    public static final String ftfdEdition = API + "ftfdEdition";
    public static final String SecondLogin = API + "SecondLogin";
    public static final String getToken = API + "getToken";
    public static final String wxLoginAuthorize = API + "wxLoginAuthorize";
    public static final String jztAuth = API + "jztAuth";
    public static final String firstLogin = API + "firstLogin";
    public static final String myInfo = API + "myInfo";
    public static final String getCode = API + "getCode";
    public static final String oneKeyLogin = API + "oneKeyLogin";
    /**
     * xiaoeLogin and xiaoeLogout are paths on the app's own server. The shop SDK itself is set up
     * in AppBaseApplication.initThirdSDK.
     */
    public static final String xiaoeLogin = API + "xiaoeLogin";
    public static final String xiaoeLogout = API + "xiaoeLogout";
    public static final String appLogout = API + "appLogout";
    public static final String bannerList = API + "bannerList";
    public static final String GetActInfoList = API + "GetActInfoList";
    public static final String IsCheckSignUp = API + "IsCheckSignUp";
    public static final String GetActDetail = API + "GetActDetail";
    public static final String GetActUser = API + "GetActUser";
    public static final String GetResearchInfoList = API + "GetResearchInfoList";
    public static final String GetNewsList = API + "GetNewsList";
    public static final String GetNewsDetail = API + "GetNewsDetail";
    public static final String ftfdIndex = API + "ftfdIndex";
    public static final String checkQzlAuth = API + "checkQzlAuth";
    public static final String guideWorkMsg = API + "guideWorkMsg";
    public static final String msgNoticeCount = API + "msgNoticeCount";
    public static final String aboutus = API + "aboutus";
    public static final String GetAppQuestion = API + "GetAppQuestion";
    public static final String appCheckMobile = API + "appCheckMobile";
    public static final String MobileBind = API + "MobileBind";
    public static final String MobileBindUpd = API + "MobileBindUpd";
    public static final String appWxUnbind = API + "appWxUnbind";
    public static final String wxBindAuthorize = API + "wxBindAuthorize";
    public static final String guideWsDetail = API + "guideWsDetail";
    public static final String ftfdOrder = API + "ftfdOrder";
    public static final String Odrallist = API + "Odrallist";
    public static final String Actworklist = API + "Actworklist";
    public static final String appIsUpAllType = API + "appIsUpAllType";
    public static final String IsUploadActws = API + "IsUploadActws";
    public static final String FindWsShtList = API + "FindWsShtList";
    public static final String SchoolType = API + "SchoolType";
    public static final String SchoolDetail = API + "SchoolDetail";
    public static final String findUSR = API + "findUSR";
    public static final String saveUSR = API + "saveUSR";
    public static final String appFindWsShtDetail = API + "appFindWsShtDetail";
    public static final String IsUpShtContent = API + "IsUpShtContent";
    public static final String setShtStatus = API + "setShtStatus";
    public static final String appFindWsSnap = API + "appFindWsSnap";
    public static final String UpLoadShtIdFile = API + "UpLoadShtIdFile";
    public static final String appUpWsSnapshot = API + "appUpWsSnapshot";
    /**
     * Names that differ only in an Ali or Wx suffix, here and below, are separate paths that share
     * nothing but the prefix.
     */
    public static final String CmtServiceByAliApi = API + "CmtServiceByAliApi";
    public static final String CmtServiceByWxApi = API + "CmtServiceByWxApi";
    public static final String CmtWorksByAli = API + "CmtWorksByAli";
    public static final String CmtWorksByWxApi = API + "CmtWorksByWxApi";
    public static final String FindwsInfoByParams = API + "FindwsInfoByParams";
    public static final String FtfdByAliApi = API + "FtfdByAliApi";
    public static final String FtfdByWxApi = API + "FtfdByWxApi";
    public static final String GetRankAct = API + "GetRankAct";
    public static final String GetRankGroup = API + "GetRankGroup";
    public static final String GetRankList = API + "GetRankList";
    public static final String GetTeachList = API + "GetTeachList";
    public static final String OptcrseFirstList = API + "OptcrseFirstList";
    public static final String OptcrseSecondList = API + "OptcrseSecondList";
    public static final String OptcrseThirdList = API + "OptcrseThirdList";
    public static final String QzlByAliApi = API + "QzlByAliApi";
    public static final String QzlByExperApi = API + "QzlByExperApi";
    public static final String QzlByWxApi = API + "QzlByWxApi";
    public static final String SaveOptCrseWatch = API + "SaveOptCrseWatch";
    public static final String SendMessage = API + "SendMessage";
    public static final String SignupByAliApi = API + "SignupByAliApi";
    public static final String SignupByWxApi = API + "SignupByWxApi";
    public static final String TeachDetail = API + "TeachDetail";
    public static final String UpActWorks = API + "UpActWorks";
    public static final String UpLoadwsFile = API + "UpLoadwsFile";
    public static final String UserPromByAliApi = API + "UserPromByAliApi";
    public static final String UserPromByWxApi = API + "UserPromByWxApi";
    public static final String appFtfdJcByWxApi = API + "appFtfdJcByWxApi";
    public static final String appFtfdJcExpdate = API + "appFtfdJcExpdate";
    public static final String appFtfdSjByWxApi = API + "appFtfdSjByWxApi";
    public static final String appGetChannel = API + "appGetChannel";
    public static final String appKdPayImg = API + "appKdPayImg";
    public static final String appTechList4actId = API + "appTechList4actId";
    public static final String ftfdGrade = API + "ftfdGrade";
    public static final String ftfdIsVip = API + "ftfdIsVip";
    public static final String ftfdRegion = API + "ftfdRegion";
    public static final String ftfdVipList = API + "ftfdVipList";
    public static final String getFtfdLearnRecordIndex = API + "getFtfdLearnRecordIndex";
    public static final String getFtfdLearnRecordNewList = API + "getFtfdLearnRecordNewList";
    public static final String learnRecordCount = API + "learnRecordCount";
    public static final String saveLearnRecord = API + "saveLearnRecord";
    // Endpoints of the screens written for this build (their callers name no address).
    public static final String saveUsrType = API + "saveUsrType";
    /**
     * Built the same way as the endpoints above, so they also move with BASE_URL.
     */
    public static final String SaveActUser = API + "SaveActUser";
    public static final String appFindWsDetail = API + "appFindWsDetail";
    public static final String appFindWsComment = API + "appFindWsComment";
    public static final String guideWorkList = API + "guideWorkList";
    public static final String msgNoticeList = API + "msgNoticeList";
    public static final String appFeedBack = API + "appFeedBack";
    /**
     * CardPaymentActivity posts cardNo, cardPwd and source here, adds ftfdJcId and gradeId for a
     * textbook, and reads success and message from the reply.
     */
    public static final String cardPay = API + "cardPay";
    /** The newest version of the app, for the update prompt. */
    public static final String appVersion = API + "appVersion";

    // Web pages.
    public static final String slideUrl = BASE_URL + "/slide.html";
    /**
     * Web pages hang straight off BASE_URL without the /api/ segment; this one is BASE_URL
     * followed by /shop/index.
     */
    public static final String xiaoeMain = BASE_URL + "/shop/index";
    public static final String xiaoeMyCourse = BASE_URL + "/shop/my_course";

    // Markers of the course shop's hosts in a link.
    public static final String xuedzx = "xuedzx";
    /**
     * Bare words, with no scheme or domain suffix.
     */
    public static final String xetslk = "xetslk";
    public static final String xiaoeknow = "xiaoeknow";

    // SharedPreferences keys.
    public static final String sessionId = "sessionId";
    /**
     * Each key's value spells its constant's name. Changing a value strands what was saved under
     * the old key, because SharedPreferencesUtils.get checks contains first and would return the
     * caller's default as if nothing had been stored.
     */
    public static final String UId = "UId";
    public static final String UsrRole = "UsrRole";
    public static final String userName = "userName";
    public static final String Name = "Name";
    public static final String mobile = "mobile";
    public static final String passWord = "passWord";
    public static final String token_key = "token_key";
    public static final String token_value = "token_value";
    public static final String loginToken = "loginToken";
    public static final String logintype = "logintype";
    public static final String isFirstLogin = "isFirstLogin";
    public static final String getPermission = "getPermission";

    // Broadcast actions.
    public static final String JumpAct = "com.dalnoro.learnremit.JumpAct";
    /**
     * Every action carries the package name as its prefix, and a receiver matches only on the
     * exact string.
     */
    public static final String JumpReview = "com.dalnoro.learnremit.JumpReview";
    public static final String ChangeBargeNotice = "com.dalnoro.learnremit.ChangeBargeNotice";
    public static final String SendNotification = "com.dalnoro.learnremit.SendNotification";
    public static final String WxLoginSuccess = "com.dalnoro.learnremit.WxLoginSuccess";
    public static final String ChangeBindSuccess = "com.dalnoro.learnremit.ChangeBindSuccess";
    /**
     * CardPaymentActivity sends this action and KDPaySuccess with setPackage, so only this app's
     * receivers get them.
     */
    public static final String KDPaySuccess = "com.dalnoro.learnremit.KDPaySuccess";
    public static final String FTFDPaySuccess = "com.dalnoro.learnremit.FTFDPaySuccess";

    // What a WeChat payment pays for (the extra "type" of the payment screens).
    public static final String WxIntentType_01 = "1";
    /**
     * Kept as strings so they compare with equals against the string extra; "2" would not match
     * the integer 2.
     */
    public static final String WxIntentType_02 = "2";
    public static final String WxIntentType_03 = "3";
    public static final String WxIntentType_04 = "4";

    // Ids of the services the app signs in to.
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_Secret = "YOUR_WX_APP_SECRET";
    /**
     * XeAPP_ID and XeCLIENT_ID are passed to XiaoEWeb.init when initThirdSDK runs.
     */
    public static final String XeAPP_ID = "YOUR_XE_APP_ID";
    public static final String XeCLIENT_ID = "YOUR_XE_CLIENT_ID";
    public static final String chivoxAppKey = "YOUR_CHIVOX_APP_KEY";
    public static final String chivoxAppSecretKey = "YOUR_CHIVOX_APP_SECRET_KEY";
    /** The app's RSA private key (PKCS#8, Base64) that signs Alipay orders. */
    public static final String AliSign = "YOUR_ALI_RSA_PRIVATE_KEY";

    // The homework and exam module: its channel and build types (SystemConstant.BUILD_TYPE_*).
    public static final String EST_ChannelId = "xdh";
    public static final int EtsManagerType = 1;
    public static final int EtsManagerTypeTest = 0;

    // Realm: the training data file prefix and the schema version (MyRealMigration goes 1 -> 2 -> 3).
    public static final String FtfdTrainingData = "ftfdTrainingData";
    /**
     * Realm compares this with the version stored in an existing database file and runs the
     * migration when the file's version is lower, so raising it needs a matching migration step.
     */
    public static final long realmVersion = 3;

    // State of this run.
    /** Query of the last scanned QR code or deep link, "" when none. */
    public static String query = "";
    /** Free tries left for the listening practice; -1 when unlimited. */
    public static int freeTimes;
    /**
     * Neither final nor saved, these last only as long as the process. Any class may overwrite
     * them, and each new process starts them as empty strings, like query. freeTimes starts at 0,
     * the default for an int.
     */
    public static String NotiTitle = "";
    public static String NotiSummary = "";
}
