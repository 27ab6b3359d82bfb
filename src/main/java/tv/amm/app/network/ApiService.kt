/*
 * Declares the Retrofit interface that maps the app's client calls onto backend HTTP endpoints:
 * login and registration, follows and blocks, messages, watch history, playback details, comments,
 * collections, live rooms and co-hosting, gifts, payments, banners and news. Each method only
 * describes a request. A Retrofit instance built elsewhere generates the implementation, turns the
 * annotated arguments into query, form, path, part or body data, and decodes most responses into
 * the ObjectRs, ArrayRs and BaseRs wrappers. Every method except refreshToken2 is a suspend
 * function that returns the decoded body and must be called from a coroutine. The interface keeps
 * no state of its own; only the header defaults read Sp, and they do so at each call.
 */
package tv.amm.app.network

import com.aliyun.vodplayerview.data.PlayAds
import com.google.gson.JsonObject

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

import tv.amm.app.data.ArrayRs
import tv.amm.app.data.BaseRs
import tv.amm.app.data.ObjectRs
import tv.amm.app.data.entity.Actor
import tv.amm.app.data.entity.ApplyConnectBean
import tv.amm.app.data.entity.Area
import tv.amm.app.data.entity.BannerBean
import tv.amm.app.data.entity.BindInfo
import tv.amm.app.data.entity.CaptureToken
import tv.amm.app.data.entity.Charge
import tv.amm.app.data.entity.ClassifyList
import tv.amm.app.data.entity.Comment
import tv.amm.app.data.entity.CommentHistory
import tv.amm.app.data.entity.Configuration
import tv.amm.app.data.entity.CountryCode
import tv.amm.app.data.entity.Danma
import tv.amm.app.data.entity.DateTopBean
import tv.amm.app.data.entity.DeReservation
import tv.amm.app.data.entity.Drama
import tv.amm.app.data.entity.Dynamic
import tv.amm.app.data.entity.FilterTag
import tv.amm.app.data.entity.FriendList
import tv.amm.app.data.entity.Gift
import tv.amm.app.data.entity.GiftGroup
import tv.amm.app.data.entity.GroupCode
import tv.amm.app.data.entity.Home
import tv.amm.app.data.entity.IM
import tv.amm.app.data.entity.IMUser
import tv.amm.app.data.entity.ItemHistory
import tv.amm.app.data.entity.LiveRemindBean
import tv.amm.app.data.entity.LiveTicket
import tv.amm.app.data.entity.LiveType
import tv.amm.app.data.entity.LiveUser
import tv.amm.app.data.entity.Login
import tv.amm.app.data.entity.LotterySettingBean
import tv.amm.app.data.entity.MakingUnionBean
import tv.amm.app.data.entity.MsgDetailBean
import tv.amm.app.data.entity.MsgReadStateBean
import tv.amm.app.data.entity.News
import tv.amm.app.data.entity.NewsLabel
import tv.amm.app.data.entity.OnlineNumBean
import tv.amm.app.data.entity.Pay
import tv.amm.app.data.entity.PayVideoResultBean
import tv.amm.app.data.entity.ProgramBean
import tv.amm.app.data.entity.QuickList
import tv.amm.app.data.entity.RTCBean
import tv.amm.app.data.entity.RoomInfo
import tv.amm.app.data.entity.SearchKeyWords
import tv.amm.app.data.entity.SearchResult
import tv.amm.app.data.entity.ServerMsg
import tv.amm.app.data.entity.ShearBean
import tv.amm.app.data.entity.StatusNumBean
import tv.amm.app.data.entity.Stream
import tv.amm.app.data.entity.SwitchLive
import tv.amm.app.data.entity.Tag
import tv.amm.app.data.entity.Topic
import tv.amm.app.data.entity.Tv
import tv.amm.app.data.entity.TvSubject
import tv.amm.app.data.entity.TvWeek
import tv.amm.app.data.entity.Upload
import tv.amm.app.data.entity.UrlBean
import tv.amm.app.data.entity.User
import tv.amm.app.data.entity.UserEditState
import tv.amm.app.data.entity.UserExtend
import tv.amm.app.data.entity.VerifyCharge
import tv.amm.app.data.entity.Video
import tv.amm.app.data.entity.VideoDetailVo
import tv.amm.app.data.entity.VideoOrderBean
import tv.amm.app.database.entity.PlayHistory
import tv.amm.app.util.Sp

/**
 * Retrofit backs this interface with a generated proxy. A path beginning with "/" resolves against
 * the host root of the base URL and drops any path the base URL carries. A path without it, such
 * as "user/oauth/token" or "gift/list", is appended to the base URL's path. The two forms reach
 * the same place only when the base URL has no path.
 */
interface ApiService {
    /**
     * Takes no arguments and returns the configuration inside ObjectRs. A non-2xx HTTP status
     * surfaces as an exception thrown from the suspend call, not as a wrapper value.
     */
    @GET("/server/getAppConfig")
    suspend fun config(): ObjectRs<Configuration>

    /**
     * Same path and arguments as refreshToken, but it returns an unexecuted Call. Code outside a
     * coroutine can run it with execute() or queue it with enqueue(). A Call runs only once, so a
     * retry needs clone().
     */
    @POST("user/oauth/token")
    fun refreshToken2(
        @Header("Authorization") authorization: String,
        @Query("grant_type") grantType: String,
        @Query("refresh_token") refreshToken: String
    ): Call<ObjectRs<Login>>

    /**
     * Coroutine form of the token refresh. The grant type and refresh token travel as query
     * parameters on a body-less POST, and the caller supplies the Authorization header on every
     * call.
     */
    @POST("user/oauth/token")
    suspend fun refreshToken(
        @Header("Authorization") authorization: String,
        @Query("grant_type") grantType: String,
        @Query("refresh_token") refreshToken: String
    ): ObjectRs<Login>

    /**
     * isAgain defaults to false, so a call with no arguments sends isAgain=false. Passing null
     * explicitly drops the parameter, because Retrofit omits null query values.
     */
    @GET("/msg/info")
    suspend fun getImAccount(@Query("isAgain") isAgain: Boolean? = false): ObjectRs<IMUser>

    /**
     * A null token leaves the token query parameter out of the URL instead of sending an empty
     * value.
     */
    @POST("/msg/savePushToken")
    suspend fun bindToken(@Query("token") token: String?): BaseRs

    /**
     * The captcha is sent in the form field named password, and the mobile argument goes out as
     * username. A null authorization adds no Authorization header. loginPhoneCode below posts to
     * the same path and adds only areaCode.
     */
    @FormUrlEncoded
    @POST("/user/login/captcha")
    suspend fun loginEmailCode(
        @Field("username") mobile: String,
        @Field("password") captcha: String,
        @Header("Authorization") authorization: String?
    ): ObjectRs<Login>

    @FormUrlEncoded
    @POST("/user/login/captcha")
    suspend fun loginPhoneCode(
        @Field("username") mobile: String,
        @Field("password") captcha: String,
        @Field("areaCode") areaCode: String,
        @Header("Authorization") authorization: String?
    ): ObjectRs<Login>

    /**
     * Phone and email password logins use separate paths, and only the phone one sends areaCode.
     * Wire names come from the annotations, so the Kotlin parameter mobile is sent as username.
     */
    @FormUrlEncoded
    @POST("/user/login/mobile")
    suspend fun loginPhone(
        @Field("username") mobile: String,
        @Field("password") password: String,
        @Field("areaCode") areaCode: String,
        @Header("Authorization") authorization: String?
    ): ObjectRs<Login>

    @FormUrlEncoded
    @POST("/user/login/email")
    suspend fun loginEmail(
        @Field("username") mobile: String,
        @Field("password") password: String,
        @Header("Authorization") authorization: String?
    ): ObjectRs<Login>


    /**
     * The response is a bare BaseRs with no Login payload. sex and birthday are plain strings, so
     * their format is set entirely by the caller.
     */
    @FormUrlEncoded
    @POST("/user/register/mobile")
    suspend fun registerPhone(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("captcha") captcha: String,
        @Field("areaCode") areaCode: String,
        @Field("nickname") nickname: String,
        @Field("sex") sex: String,
        @Field("birthday") birthday: String
    ): BaseRs


    /**
     * Same fields as registerPhone, except that email replaces mobile and no areaCode is sent.
     */
    @FormUrlEncoded
    @POST("/user/register/email")
    suspend fun registerEmail(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("captcha") captcha: String,
        @Field("nickname") nickname: String,
        @Field("sex") sex: String,
        @Field("birthday") birthday: String
    ): BaseRs

    /**
     * type is an integer passed through unchanged. A null areaCode is left out of the form.
     */
    @FormUrlEncoded
    @POST("/user/captcha/sms")
    suspend fun sendSMSCode(
        @Field("mobile") mobile: String,
        @Field("type") type: Int,
        @Field("areaCode") areaCode: String?
    ): BaseRs

    /**
     * Sends username with loginCode instead of mobile and areaCode, on a separate path.
     */
    @FormUrlEncoded
    @POST("/user/captcha/sms/username")
    suspend fun sendUsrCode(
        @Field("username") mobile: String,
        @Field("type") type: Int,
        @Field("loginCode") loginCode: String
    ): BaseRs

    /**
     * All four fields are required and go out as a form body.
     */
    @FormUrlEncoded
    @POST("/user/editPwdByCaptcha")
    suspend fun updatePwdCode(
        @Field("mobile") mobile: String,
        @Field("newPwd") newPwd: String,
        @Field("captcha") captcha: String,
        @Field("areaCode") areaCode: String
    ): BaseRs

    /**
     * Unlike the form posts above, every argument rides in the query string of a POST with no
     * body. Null arguments are dropped, but type is a non-null Int and is sent on every call.
     */
    @POST("/user/captcha/verify")
    suspend fun verifyCode(
        @Query("areaCode") areaCode: String?,
        @Query("captcha") captcha: String?,
        @Query("mobile") mobile: String?,
        @Query("type") type: Int
    ): ObjectRs<CaptureToken>


    /**
     * account defaults to null, which removes the parameter, so getUserInfo() asks for user info
     * without naming an account.
     */
    @GET("/user/info")
    suspend fun getUserInfo(@Query("account") account: String? = null): ObjectRs<User>

    /**
     * A null extendKey omits the parameter.
     */
    @GET("/user/getUserExtendInfo")
    suspend fun getUserMessageInfo(@Query("extendKey") extendKey: String?): ObjectRs<UserExtend>

    /**
     * Both credentials go into the query string of a POST rather than into a form body.
     */
    @POST("/user/login/scan")
    suspend fun webAuthLogin(
        @Query("password") password: String,
        @Query("username") username: String
    ): BaseRs

    /**
     * The Kotlin parameter smsType is sent under the query name areaCode. A null captcha or
     * smsType is omitted.
     */
    @POST("/user/applyCancel")
    suspend fun cancelAccount(
        @Query("applyNum") applyNum: String,
        @Query("cancelType") cancelType: Int,
        @Query("captcha") captcha: String?,
        @Query("areaCode") smsType: String?
    ): BaseRs

    /**
     * accId is sent as signIn, and querySignIn is an integer chosen by the caller.
     */
    @POST("/user/revoke/applyCancel")
    suspend fun returnCancelAccount(
        @Query("passWord") passWord: String,
        @Query("querySignIn") querySignIn: Int,
        @Query("signIn") accId: String?
    ): BaseRs

    /**
     * duration is an Int whose unit is set by the caller. bnsType is free text.
     */
    @POST("/user/watchDuration/add")
    suspend fun addWatchDuration(
        @Query("bnsId") bnsId: Int,
        @Query("bnsType") bnsType: String,
        @Query("duration") duration: Int
    ): BaseRs

    /**
     * A POST with no parameters and no body.
     */
    @POST("/user/getEditUserInfoState")
    suspend fun editState(): ObjectRs<UserEditState>

    @POST
    suspend fun updateUserData(@Url url: String): BaseRs

    /**
     * The header default is built at each call from Sp.tokenType and Sp.token joined by a space,
     * so tokenType "bearer" and token "abc" give "bearer abc". The header is named
     * AMM-Authorization, separate from Authorization. The response nests a BaseRs inside ObjectRs.
     */
    @GET
    suspend fun bindPlatform(
        @Url url: String,
        @Query("code") code: String,
        @Header("AMM-Authorization") authorization: String? = Sp.tokenType + " " + Sp.token
    ): ObjectRs<BaseRs>

    /**
     * Uses the same per-call AMM-Authorization default as bindPlatform, on a POST to a
     * caller-built URL with no body.
     */
    @POST
    suspend fun unbindPlatform(
        @Url url: String,
        @Header("AMM-Authorization") authorization: String? = Sp.tokenType + " " + Sp.token
    ): BaseRs

    /**
     * Unlike bindPlatform, the default header here is the standard Authorization header with a
     * fixed literal value, not something read from Sp.
     */
    @GET
    suspend fun loginPlatform(
        @Url url: String,
        @Query("code") code: String,
        @Header("Authorization") authorization: String? = "Basic d2VraW5nOndla2luZw=="
    ): ObjectRs<Login>


    /**
     * With the defaults, the call asks for index 0 and count 100.
     */
    @GET("/user/black/list")
    suspend fun blacklist(
        @Query("index") index: Int = 0,
        @Query("count") count: Int = 100
    ): ArrayRs<User>

    /**
     * follow and noFollow differ only in path. Both POST the account as a query parameter.
     */
    @POST("/user/follow")
    suspend fun follow(@Query("account") account: String): BaseRs

    @POST("/user/follow/cancel")
    suspend fun noFollow(@Query("account") account: String): BaseRs

    /**
     * block and unblock both use GET, with the account in the query string.
     */
    @GET("/user/black/pull")
    suspend fun block(@Query("account") account: String): BaseRs


    @GET("/user/black/cancel")
    suspend fun unblock(@Query("account") account: String): BaseRs

    /**
     * subscribers and fans share one shape. A null account is omitted, index has no default, and
     * count defaults to 100.
     */
    @GET("/user/follow/list")
    suspend fun subscribers(
        @Query("account") account: String? = null,
        @Query("index") index: Int,
        @Query("count") count: Int = 100
    ): ArrayRs<User>

    /**
     * Same parameters as subscribers, on the fans path.
     */
    @GET("/user/fans/list")
    suspend fun fans(
        @Query("account") account: String? = null,
        @Query("index") index: Int,
        @Query("count") count: Int = 100
    ): ArrayRs<User>

    /**
     * Page size defaults to 50, not the 100 used by the follow lists.
     */
    @GET("/user/search/user")
    suspend fun searchUser(
        @Query("query") query: String,
        @Query("index") index: Int = 0,
        @Query("count") count: Int = 50
    ): ArrayRs<User>

    /**
     * getIMUserInfo and getSuspend build identical requests to /msg/getUserInfo keyed by accid.
     * getUserIMInfo goes to /msg/getImAccid and sends its accId argument under the name account.
     */
    @GET("/msg/getUserInfo")
    suspend fun getIMUserInfo(@Query("accid") accId: String?): ObjectRs<User>

    /**
     * The Kotlin name accId is sent as the query parameter account.
     */
    @GET("/msg/getImAccid")
    suspend fun getUserIMInfo(@Query("account") accId: String?): ObjectRs<User>

    /**
     * Same request as getIMUserInfo.
     */
    @GET("/msg/getUserInfo")
    suspend fun getSuspend(@Query("accid") accId: String?): ObjectRs<User>

    /**
     * The Kotlin parameter account is sent as accid. Both values are required.
     */
    @GET("/msg/verifySendMsg")
    suspend fun verifyChatPermission(
        @Query("accid") account: String,
        @Query("code") code: String
    ): BaseRs

    /**
     * op is an integer passed through as is, and a null id is omitted.
     */
    @POST("/msg/readMsg")
    suspend fun readOrDeleteMsg(
        @Query("id") id: String?,
        @Query("op") op: Int
    ): BaseRs

    /**
     * Default page size is 20. getMsgFollowList below has the same parameter shape on a different
     * path.
     */
    @GET("/msg/getInteractionList")
    suspend fun getMsgDetailList(
        @Query("msgInteractType") msgInteractType: String,
        @Query("msgModuleName") msgModuleName: String,
        @Query("index") index: Int,
        @Query("count") count: Int = 20
    ): ArrayRs<MsgDetailBean>

    /**
     * Only index is sent, so the page size is whatever the server uses.
     */
    @GET("/evaluate/getUserCommentList")
    suspend fun getCommHistory(
        @Query("index") index: Int
    ): ArrayRs<CommentHistory>

    /**
     * Same paging as getCommHistory, for the like history.
     */
    @GET("/evaluate/getUserLikeList")
    suspend fun getLikeHistory(
        @Query("index") index: Int
    ): ArrayRs<CommentHistory>

    /**
     * commentLogIds is a single caller-built string, and null omits it. isClear is a non-null
     * Boolean with default false, so deleteComm() sends only isClear=false.
     */
    @POST("/evaluate/comment/delete/batch")
    suspend fun deleteComm(
        @Query("commentLogIds") commentLogIds: String? = null,
        @Query("isClear") isClear: Boolean = false
    ): BaseRs

    /**
     * The Kotlin parameter id is sent as likeLogIds. Defaults behave as in deleteComm.
     */
    @POST("/evaluate/like/delete/batch")
    suspend fun deleteLike(
        @Query("likeLogIds") id: String? = null,
        @Query("isClear") isClear: Boolean = false
    ): BaseRs

    /**
     * Same parameter shape as getMsgDetailList, with the same default count of 20.
     */
    @GET("/msg/getHelpMsgList")
    suspend fun getMsgFollowList(
        @Query("msgInteractType") msgInteractType: String,
        @Query("msgModuleName") msgModuleName: String, @Query("index") index: Int,
        @Query("count") count: Int = 20
    ): ArrayRs<MsgDetailBean>


    /**
     * Both integers are required and passed through unchanged.
     */
    @POST("/msg/allReadOrClearMsg")
    suspend fun clearOrDeleteMsg(
        @Query("opType") opType: Int,
        @Query("sendRoleType") sendRoleType: Int
    ): BaseRs

    /**
     * userId is sent as signIn. The result is decoded as Login, not User.
     */
    @GET("/user/query/status")
    suspend fun queryUserStatus(
        @Query("signIn") userId: String?,
        @Query("querySignIn") querySignIn: Int
    ): ObjectRs<Login>

    /**
     * Has no leading slash, so this path is appended to the base URL's path.
     */
    @GET("msg/getMsgReadState")
    suspend fun getMsgReadState(): ArrayRs<MsgReadStateBean>

    /**
     * getAreaFromIp and countryCode call the same endpoint. The converter maps the same response
     * onto whichever type the method declares, Area or CountryCode.
     */
    @GET("/user/getIpInfo")
    suspend fun getAreaFromIp(): ObjectRs<Area>

    /**
     * Same request as getAreaFromIp, decoded as CountryCode.
     */
    @GET("/user/getIpInfo")
    suspend fun countryCode(): ObjectRs<CountryCode>

    /**
     * Every argument defaults to null, and null query values are omitted. So updateCountry(country
     * = "X", countryId = "1") sends only those two parameters.
     */
    @POST("/user/info/modify")
    suspend fun updateCountry(
        @Query("country") country: String? = null,
        @Query("countryId") countryId: String? = null,
        @Query("city") city: String? = null,
        @Query("cityId") cityId: String? = null,
        @Query("province") province: String? = null,
        @Query("provinceId") provinceId: String? = null
    ): BaseRs

    /**
     * A paged history query sent as a POST with query parameters. A null moduleName is omitted.
     */
    @POST("/history/getList")
    suspend fun getHistory(
        @Query("moduleName") moduleName: String?,
        @Query("index") index: Int
    ): ArrayRs<PlayHistory>

    /**
     * ids is one string joined by the caller, not a list.
     */
    @POST("/history/clearById")
    suspend fun deleteHistory(@Query("ids") ids: String): BaseRs

    /**
     * A POST with no parameters.
     */
    @POST("/history/clearAll")
    suspend fun clearHistory(): BaseRs

    /**
     * The list is serialized as the request body by the configured converter, producing a JSON
     * array of ItemHistory entries.
     */
    @POST("/history/batchSave")
    suspend fun saveHistory(@Body history: ArrayList<ItemHistory>): BaseRs


    /**
     * 首页模块
     */
    @GET("live/getClassifyList")
    suspend fun getClassifyList(
        @Query("type") type: String?
    ): ArrayRs<ClassifyList>

    /**
     * labelType, index and count are required. The four optional filters are dropped when null.
     * getMakingUnionList also calls this path, with fixed defaults and a different element type.
     */
    @GET("/home/getLabelDataList")
    suspend fun getLiveList(
        @Query("labelType") labelType: String,
        @Query("index") index: Int,
        @Query("count") count: Int,
        @Query("themeCode") themeCode: String? = null,
        @Query("params") params: String? = null,
        @Query("sorts") sorts: String? = null,
        @Query("direction") direction: String? = null
    ): ArrayRs<Home>

    /**
     * themeCode is required. title and homeAreaId are omitted when null.
     */
    @GET("/theme/list")
    suspend fun getThemeList(
        @Query("index") index: Int,
        @Query("count") count: Int,
        @Query("themeCode") themeCode: String,
        @Query("title") title: String? = null,
        @Query("homeAreaId") homeAreaId: String? = null
    ): ArrayRs<Video>


    /**
     * movieId is nullable and omitted when null. getTv, by contrast, takes a non-null Long tvId.
     */
    @GET("/player/getPlayerMovieDetail")
    suspend fun getVideoDetail(@Query("movieId") movieId: String?): ObjectRs<VideoDetailVo>

    /**
     * tvId is a non-null Long, so it is sent on every call.
     */
    @GET("/player/getPlayerTvDetail")
    suspend fun getTv(@Query("tvId") tvId: Long): ObjectRs<Tv>

    /**
     * itemDate and tvId are both non-null Longs and are sent on every call.
     */
    @GET("/player/getPlayerTvList")
    suspend fun getTvSubjects(
        @Query("itemDate") itemDate: Long,
        @Query("tvId") tvId: Long
    ): ArrayRs<TvSubject>

    /**
     * Takes no parameters and returns a list of TvWeek.
     */
    @GET("/player/getTvWeekList")
    suspend fun getTvDate(): ArrayRs<TvWeek>

    /**
     * Both ids are optional and dropped when null. The drama, variety and works detail calls all
     * decode into VideoDetailVo.
     */
    @GET("/player/getPlayerDramaDetail")
    suspend fun getDramaDetail(
        @Query("dramaId") dramaId: String? = null,
        @Query("groupId") groupId: String? = null
    ): ObjectRs<VideoDetailVo>

    /**
     * Shares its path with setOpReservation. This one is a GET and the other a POST, so they are
     * separate requests.
     */
    @GET("/player/operation/reservation")
    suspend fun getMyReservationNum(): ObjectRs<OnlineNumBean>

    /**
     * count has a default but is declared before the required index, so callers who skip count
     * must pass index by name.
     */
    @GET("/player/getMyReservationList")
    suspend fun getMyReservationList(
        @Query("count") count: Int = 20,
        @Query("index") index: Int,
        @Query("reservationStatus") reservationStatus: Int
    ): ArrayRs<Video>

    /**
     * programId is a non-null Long and is always sent. moduleName is omitted when null.
     */
    @POST("/player/operation/reservation")
    suspend fun setOpReservation(
        @Query("moduleName") moduleName: String?,
        @Query("programId") programId: Long
    ): BaseRs

    /**
     * The list is sent as the JSON request body.
     */
    @POST("/player/batchDelete/reservation")
    suspend fun setDeReservation(@Body historyList: List<DeReservation>): BaseRs

    /**
     * The Kotlin parameter dramaId is sent as varietyId.
     */
    @GET("/player/getPlayerVarietyDetail")
    suspend fun getVarietyDetail(
        @Query("varietyId") dramaId: String? = null,
        @Query("groupId") groupId: String? = null
    ): ObjectRs<VideoDetailVo>

    /**
     * worksId and groupId are optional and dropped when null.
     */
    @GET("/player/getPlayerWorksDetail")
    suspend fun getMakingUnionDetail(
        @Query("worksId") worksId: String? = null,
        @Query("groupId") groupId: String? = null
    ): ObjectRs<VideoDetailVo>

    /**
     * dynamicId is a required, non-null query value.
     */
    @GET("/dynamic/detail")
    suspend fun getDynamicDetail(
        @Query("dynamicId") dynamicId: String
    ): ObjectRs<Dynamic>

    /**
     * type defaults to 8 and is passed through unchanged.
     */
    @GET("/dynamic/switch")
    suspend fun getNextVideo(
        @Query("dynamicId") dynamicId: String?,
        @Query("type") type: Int = 8
    ): ObjectRs<Dynamic>

    /**
     * A null account is omitted. The page size defaults to 20.
     */
    @GET("/dynamic/list")
    suspend fun getDynamicList(
        @Query("account") account: String?,
        @Query("index") index: Int,
        @Query("count") count: Int = 20
    ): ArrayRs<Dynamic>

    /**
     * No account parameter. Only index and count are sent.
     */
    @GET("/dynamic/list/follow")
    suspend fun getFollowDynamicList(
        @Query("index") index: Int,
        @Query("count") count: Int = 20
    ): ArrayRs<Dynamic>

    /**
     * A POST with the id in the query string and no body.
     */
    @POST("/dynamic/delete")
    suspend fun deleteDynamic(@Query("dynamicId") dynamicId: String): BaseRs

    /**
     * top is sent as the text "true" or "false".
     */
    @POST("/dynamic/updateMyTop")
    suspend fun topDynamic(
        @Query("dynamicId") dynamicId: String,
        @Query("top") top: Boolean
    ): BaseRs

    /**
     * The query groupCode=demandType is written into the path itself, so this method takes no
     * arguments. The next method does the same under /player.
     */
    @GET("/dictionary/getDictionaryByGroupCode?groupCode=demandType")
    suspend fun getTypeMapByGroupCode(): ArrayRs<GroupCode>

    /**
     * Same pattern as getTypeMapByGroupCode, with homeAreaId as the fixed groupCode.
     */
    @GET("/player/getDictionaryByGroupCode?groupCode=homeAreaId")
    suspend fun getAreaTypeMapByGroupCode(): ArrayRs<GroupCode>

    /**
     * The Kotlin parameter sorts is sent as groupCode. count comes before the required index, so
     * callers skipping count must name index.
     */
    @GET("/dictionary/getTypeMapByGroupCode")
    suspend fun getNoticeList(
        @Query("count") count: Int = 20,
        @Query("index") index: Int,
        @Query("groupCode") sorts: String?
    ): ArrayRs<ProgramBean>

    /**
     * Everything rides in the query string of a POST. auth and typeCode are always sent, and the
     * nullable fields are dropped when null.
     */
    @POST("/dynamic/release")
    suspend fun releaseDynamic(
        @Query("auth") auth: Int,
        @Query("city") city: String?, @Query("cover") cover: String?,
        @Query("content") content: String?, @Query("location") location: String?,
        @Query("metaValue") metaValue: String?, @Query("typeCode") typeCode: String
    ): ObjectRs<Dynamic>

    /**
     * labelType is required and non-null.
     */
    @GET("/player/getScreenList")
    suspend fun getFilterTag(@Query("labelType") labelType: String): ArrayRs<FilterTag>

    /**
     * getSearchTag allows a null moduleName, which is then omitted. getTag requires it.
     */
    @GET("/label/list")
    suspend fun getSearchTag(@Query("moduleName") moduleName: String?): ArrayRs<Tag>

    /**
     * moduleName is non-null here, so it is always sent.
     */
    @GET("/label/getUserLabelList")
    suspend fun getTag(@Query("moduleName") moduleName: String): ArrayRs<Tag>

    /**
     * sorts and select are required. count defaults to 20 but is declared first, so index must be
     * passed by name when count is skipped.
     */
    @GET("/liveProgram/getRootLiveProgramList")
    suspend fun getRootLiveProgram(
        @Query("count") count: Int = 20,
        @Query("index") index: Int,
        @Query("sorts") sorts: String,
        @Query("select") select: Int
    ): ArrayRs<ProgramBean>

    /**
     * date is a caller-formatted string and deviation an integer offset passed through as is.
     */
    @GET("/liveProgram/getCalendarList")
    suspend fun getCalendarList(
        @Query("date") date: String,
        @Query("deviation") deviation: Int
    ): ArrayRs<DateTopBean>


    /**
     * The Kotlin parameter anchorAccount is sent as account.
     */
    @GET("/liveProgram/getAnchorProgramList")
    suspend fun getAnchorProgramList(
        @Query("account") anchorAccount: String, @Query("index") index: Int,
        @Query("count") count: Int = 20
    ): ArrayRs<ProgramBean>


    /**
     * isRange is an Int, not a Boolean. count comes first with a default, so the remaining
     * arguments must be passed by name when it is skipped.
     */
    @GET("/liveProgram/getMyLiveProgramList")
    suspend fun getMyLiveProgram(
        @Query("count") count: Int = 20,
        @Query("date") date: String, @Query("isRange") isRange: Int,
        @Query("index") index: Int
    ): ArrayRs<ProgramBean>


    /**
     * Same leading-default pattern as getMyLiveProgram.
     */
    @GET("/liveProgram/getMyReservation")
    suspend fun getMyReservation(
        @Query("count") count: Int = 20, @Query("index") index: Int,
        @Query("reservationStatus") reservationStatus: Int
    ): ArrayRs<ProgramBean>


    /**
     * Takes no parameters and returns a single StatusNumBean.
     */
    @GET("/liveProgram/getMyReservationStatusNum")
    suspend fun getMyReservationStatusNum(): ObjectRs<StatusNumBean>

    /**
     * moduleName defaults to "live", so a call with no arguments still sends moduleName=live.
     */
    @GET("/gift/groupList")
    suspend fun getGiftGroup(
        @Query("moduleName") moduleName: String = "live"
    ): ArrayRs<GiftGroup>

    /**
     * A null giftGroupId is omitted.
     */
    @POST("/gift/saveUserClickGiftGroup")
    suspend fun readGiftsNews(@Query("giftGroupId") giftGroupId: String?): BaseRs

    /**
     * A POST with the video id in the query string and no body.
     */
    @POST("/vod/listSnapshots")
    suspend fun snapShots(@Query("videoId") videoId: String?): ObjectRs<UrlBean>

    /**
     * The Kotlin parameter movieId is sent as videoId. The result type PlayAds comes from the
     * player view library.
     */
    @POST("/vod/get_video_play_auth")
    suspend fun getVideoConfig(@Query("videoId") movieId: String?): ObjectRs<PlayAds>

    /**
     * Has no leading slash, so the path is appended to the base URL's path. formats defaults to
     * "mp4".
     */
    @GET("player/stream")
    suspend fun getStream(
        @Query("videoId") videoId: String?,
        @Query("formats") formats: String = "mp4"
    ): ArrayRs<Stream>

    /**
     * The defaults send prizePosition=2, index=0 and count=50. The response is decoded as a single
     * IM object, not as a list.
     */
    @GET("/draw/getDrawPrizeUserLog")
    suspend fun getLotteryList(
        @Query("bnsId") bnsId: String,
        @Query("prizePosition") prizePosition: Int = 2,
        @Query("index") index: Int = 0,
        @Query("count") count: Int = 50
    ): ObjectRs<IM>

    /**
     * liveId is a required string.
     */
    @GET("/draw/live/drawInfo")
    suspend fun getLotterySetting(@Query("liveId") liveId: String): ObjectRs<LotterySettingBean>

    /**
     * Same three arguments as startLottery. This one returns only BaseRs, while startLottery
     * returns a ServerMsg.
     */
    @POST("/draw/live/add")
    suspend fun saveLotterySetting(
        @Query("diamond") diamond: Int,
        @Query("liveId") liveId: String,
        @Query("personNum") personNum: Int
    ): BaseRs

    /**
     * Takes the same arguments as saveLotterySetting but returns a ServerMsg payload.
     */
    @POST("/draw/start/live")
    suspend fun startLottery(
        @Query("diamond") diamond: Int,
        @Query("liveId") liveId: String,
        @Query("personNum") personNum: Int
    ): ObjectRs<ServerMsg>

    /**
     * liveId is a Long and userId a string. Both are required.
     */
    @POST("/live/connection/mixed/PushSuccess")
    suspend fun getMixedPushSuccess(
        @Query("liveId") liveId: Long,
        @Query("userId") userId: String
    ): ObjectRs<RoomInfo>

    /**
     * Calls the same path as getLiveList, with labelType and sorts fixed by default, and decodes
     * each element as MakingUnionBean.
     */
    @GET("/home/getLabelDataList")
    suspend fun getMakingUnionList(
        @Query("index") index: Int,
        @Query("labelType") labelType: String = "production_alliance",
        @Query("sorts") sorts: String = "allianceSort",
        @Query("count") count: Int = 20
    ): ArrayRs<MakingUnionBean>

    /**
     * A null account is omitted. The page size defaults to 20.
     */
    @GET("/player/getMyWorksList")
    suspend fun getPlayerWorksList(
        @Query("account") account: String?,
        @Query("index") index: Int,
        @Query("count") count: Int = 20
    ): ArrayRs<Drama>

    /**
     * count is a nullable Int defaulting to 10, so passing null removes it and leaves the page
     * size to the server.
     */
    @GET("/player/getMyPayOrder")
    suspend fun getVideoOrder(
        @Query("index") index: Int, @Query("count") count: Int? = 10
    ): ArrayRs<VideoOrderBean>

    /**
     * id and moduleName are both required.
     */
    @POST("/player/puy/video")
    suspend fun buyVideo(
        @Query("id") id: String, @Query("moduleName") moduleName: String
    ): ObjectRs<PayVideoResultBean>

    /**
     * Returns only a BaseRs status for the given program id.
     */
    @GET("/liveProgram/isEdit")
    suspend fun getIsEdit(@Query("id") id: Int): BaseRs

    /**
     * editProgram and addProgram post to the same path. editProgram adds id and ticketPrice.
     * topicId defaults to 0, which is sent, not omitted.
     */
    @POST("/liveProgram/addEdit")
    suspend fun editProgram(
        @Query("id") id: Int, @Query("liveCode") liveCode: String,
        @Query("liveCover") liveCover: String?, @Query("liveTitle") liveTitle: String?,
        @Query("reservationStartTime") reservationStartTime: String,
        @Query("topicId") topicId: Long = 0, @Query("ticketPrice") ticketPrice: Int
    ): BaseRs

    /**
     * Deletes by integer id.
     */
    @POST("/liveProgram/del")
    suspend fun deleteProgram(@Query("id") id: Int): BaseRs

    /**
     * Same path as editProgram but without id or ticketPrice. topicId defaults to 0 and is sent.
     */
    @POST("/liveProgram/addEdit")
    suspend fun addProgram(
        @Query("liveCode") liveCode: String,
        @Query("liveCover") liveCover: String?,
        @Query("liveTitle") liveTitle: String?,
        @Query("reservationStartTime") reservationStartTime: String,
        @Query("topicId") topicId: Long = 0
    ): BaseRs

    /**
     * The Kotlin parameter programIds is sent as id.
     */
    @POST("/liveProgram/hideProgram")
    suspend fun hideProgram(
        @Query("id") programIds: Int, @Query("isHide") isHide: Boolean
    ): BaseRs

    /**
     * programIds is a single caller-joined string.
     */
    @POST("/liveProgram/operatorReservation")
    suspend fun operatorReservation(
        @Query("isReservation") isReservation: Boolean,
        @Query("programIds") programIds: String
    ): BaseRs

    /**
     * A GET keyed by the integer program id.
     */
    @GET("/liveProgram/programDebutLive")
    suspend fun programDebutLive(@Query("id") id: Int): BaseRs


    /**
     * labelType is required.
     */
    @GET("/search/getSearchKeywordList")
    suspend fun keyWordInSearch(@Query("labelType") labelType: String): ArrayRs<SearchKeyWords>

    /**
     * moduleName defaults to null and is omitted. count is a nullable Int defaulting to 10.
     */
    @GET("/search/highlight")
    suspend fun search(
        @Query("keyword") keyword: String,
        @Query("index") index: Int,
        @Query("moduleName") moduleName: String? = null,
        @Query("count") count: Int? = 10
    ): ArrayRs<SearchResult>

    /**
     * Returns a plain list of strings inside ArrayRs.
     */
    @GET("/search/keywords")
    suspend fun keyHighLight(@Query("keyword") keyword: String): ArrayRs<String>

    /**
     * Returns only a status. sendComment posts to the same path, adds altAccount and returns the
     * created Comment.
     */
    @POST("/evaluate/comment")
    suspend fun comment(
        @Query("objectId") objectId: String?,
        @Query("moduleName") moduleName: String?,
        @Query("content") content: String?
    ): BaseRs

    /**
     * The two sortsFirst parameters default to null and are dropped. moduleName, index and count
     * are required.
     */
    @GET("/evaluate/comment/list")
    suspend fun commentList(
        @Query("objectId") objectId: String?, @Query("moduleName") moduleName: String,
        @Query("direction") direction: String?, @Query("index") index: Int,
        @Query("count") count: Int, @Query("sorts") sorts: String?,
        @Query("sortsFirstField") sortsFirstField: String? = null,
        @Query("sortsFirstValue") sortsFirstValue: String? = null
    ): ArrayRs<Comment>

    /**
     * Same paging and sorting parameters as commentList, keyed by a required commentId.
     */
    @GET("/evaluate/replyList")
    suspend fun replyList(
        @Query("commentId") commentId: String,
        @Query("moduleName") moduleName: String, @Query("direction") direction: String?,
        @Query("index") index: Int, @Query("count") count: Int,
        @Query("sorts") sorts: String?, @Query("sortsFirstField") sortsFirstField: String? = null,
        @Query("sortsFirstValue") sortsFirstValue: String? = null
    ): ArrayRs<Comment>

    /**
     * like and unLike differ only in path. Nullable arguments are omitted when null.
     */
    @POST("/evaluate/like")
    suspend fun like(@Query("objectId") objectId: String?, @Query("moduleName") moduleName: String?): BaseRs

    /**
     * Same arguments as like, on the cancel path.
     */
    @POST("/evaluate/cancelLike")
    suspend fun unLike(@Query("objectId") objectId: String?, @Query("moduleName") moduleName: String?): BaseRs

    /**
     * objectId is a non-null Long here, while like uses a nullable String.
     */
    @POST("/evaluate/dislike")
    suspend fun setDisLike(@Query("moduleName") moduleName: String?, @Query("objectId") objectId: Long): BaseRs

    /**
     * Paging parameters go into the query string of a POST. A null moduleName or targetId is
     * omitted.
     */
    @POST("/player/cast/list")
    suspend fun actorList(
        @Query("index") index: Int, @Query("count") count: Int,
        @Query("moduleName") moduleName: String?,
        @Query("position") position: String, @Query("targetId") targetId: String?
    ): ArrayRs<Actor>

    /**
     * replyId is a nullable String and the response is a bare status.
     */
    @POST("/evaluate/reply")
    suspend fun reply(
        @Query("commentId") commentId: String,
        @Query("replyId") replyId: String?,
        @Query("moduleName") moduleName: String?,
        @Query("content") content: String?
    ): BaseRs

    /**
     * Same path as reply, but replyId is a non-null Long, altAccount carries the Kotlin parameter
     * account, and the response is the created Comment.
     */
    @POST("/evaluate/reply")
    suspend fun sendReply(
        @Query("commentId") commentId: String?,
        @Query("replyId") replyId: Long,
        @Query("moduleName") moduleName: String?,
        @Query("content") content: String?, @Query("altAccount") account: String?
    ): ObjectRs<Comment>

    /**
     * giftId is a non-null Long and is always sent.
     */
    @POST("/gift/sendSingle")
    suspend fun sendChatGift(
        @Query("account") account: String?,
        @Query("giftId") giftId: Long
    ): BaseRs

    /**
     * The Kotlin parameter account is sent as altAccount.
     */
    @POST("/evaluate/comment")
    suspend fun sendComment(
        @Query("objectId") objectId: String?,
        @Query("moduleName") moduleName: String?,
        @Query("content") content: String?, @Query("altAccount") account: String?
    ): ObjectRs<Comment>

    /**
     * score is sent as a string, not a number.
     */
    @POST("/score/give")
    suspend fun postScore(
        @Query("score") score: String?,
        @Query("moduleName") moduleName: String?,
        @Query("objectId") objectId: String?
    ): BaseRs

    /**
     * likeReply and unLikeReply take the same arguments on different paths.
     */
    @POST("/evaluate/replyLike")
    suspend fun likeReply(@Query("replyId") replyId: String?, @Query("moduleName") moduleName: String?): BaseRs

    /**
     * Same arguments as likeReply, on the cancel path.
     */
    @POST("/evaluate/cancelReplyLike")
    suspend fun unLikeReply(
        @Query("replyId") replyId: String?,
        @Query("moduleName") moduleName: String?
    ): BaseRs

    /**
     * likeComment and unLikeComment act on a comment id rather than a reply id.
     */
    @POST("/evaluate/comment/like")
    suspend fun likeComment(
        @Query("commentId") commentId: String?, @Query("moduleName") moduleName: String?
    ): BaseRs

    /**
     * Same arguments as likeComment, on the cancel path.
     */
    @POST("/evaluate/comment/cancelLike")
    suspend fun unLikeComment(
        @Query("commentId") commentId: String?, @Query("moduleName") moduleName: String?
    ): BaseRs


    /**
     * The Kotlin parameter commentLogIds is sent as collectIds. isClear is nullable with default
     * false, so passing null drops it.
     */
    @POST("/collect/batchDelCollect")
    suspend fun deleteCollect(
        @Query("collectIds") commentLogIds: String? = null,
        @Query("isClear") isClear: Boolean? = false
    ): BaseRs

    /**
     * collect and noCollect take the same two required arguments.
     */
    @POST("/collect/cancel")
    suspend fun noCollect(
        @Query("moduleName") moduleName: String,
        @Query("objectId") objectId: String
    ): BaseRs

    /**
     * Same arguments as noCollect, on the collect path.
     */
    @POST("/collect/collect")
    suspend fun collect(
        @Query("moduleName") moduleName: String,
        @Query("objectId") objectId: String
    ): BaseRs

    /**
     * moduleName defaults to "player". Entries are decoded as CommentHistory.
     */
    @GET("/collect/getList")
    suspend fun collectList(
        @Query("index") index: Int,
        @Query("moduleName") moduleName: String = "player"
    ): ArrayRs<CommentHistory>

    /**
     * Only a BaseRs comes back, so the caller reads the answer from the status fields of the
     * wrapper.
     */
    @GET("/collect/exist")
    suspend fun isCollect(
        @Query("moduleName") moduleName: String?,
        @Query("objectId") objectId: String?
    ): BaseRs

    @Multipart
    @POST("/oss/upload/file")
    suspend fun upload(
        @Part file: MultipartBody.Part,
        @Part("type_code") name: RequestBody
    ): ObjectRs<Upload>

    /**
     * The account is required and non-null.
     */
    @GET("/live/getLiveUser")
    suspend fun getLiveUser(@Query("account") account: String): ObjectRs<LiveUser>

    /**
     * The Kotlin parameter live_id is sent as liveId.
     */
    @POST("/live/getLiveUserInfo")
    suspend fun getLiveUserInfo(
        @Query("account") account: String,
        @Query("liveId") live_id: String
    ): ObjectRs<User>

    /**
     * liveCover and topicId default to null and are omitted. programId defaults to 0 and is sent.
     * topicId is a String here but a Long in the program endpoints.
     */
    @POST("/live/startLive")
    suspend fun startLive(
        @Query("liveCover") liveCover: String? = null,
        @Query("liveTitle") liveTitle: String,
        @Query("password") password: String,
        @Query("liveCode") liveCode: String,
        @Query("ticketPrice") ticketPrice: Int,
        @Query("topicId") topicId: String? = null,
        @Query("programId") programId: Int = 0
    ): ObjectRs<RoomInfo>

    /**
     * password is required, so callers pass a value even for rooms without one.
     */
    @POST("/live/enter")
    suspend fun enterLive(
        @Query("liveId") liveId: Long,
        @Query("password") password: String
    ): ObjectRs<RoomInfo>

    /**
     * endType is an integer passed through, and the updated RoomInfo is returned.
     */
    @POST("/live/endLive")
    suspend fun endLive(
        @Query("liveId") liveId: Long,
        @Query("endType") endType: Int
    ): ObjectRs<RoomInfo>

    /**
     * liveId is a non-null Long and is always sent.
     */
    @POST("/live/pushSuccess")
    suspend fun pushSuccess(@Query("liveId") liveId: Long): BaseRs

    /**
     * diffNum is sent as a string, and count is required.
     */
    @GET("/live/getLiveMsgList")
    suspend fun getLiveMsgList(
        @Query("liveId") liveId: Long,
        @Query("diffNum") diffNum: String,
        @Query("count") count: Int
    ): ArrayRs<IM>

    /**
     * type is required.
     */
    @GET("/live/liveTypeList")
    suspend fun liveTypes(
        @Query("type") type: String
    ): ArrayRs<LiveType>

    /**
     * moduleName is required.
     */
    @GET("/topic/list")
    suspend fun liveTags(@Query("moduleName") moduleName: String): ArrayRs<Topic>


    /**
     * Returns a ServerMsg rather than a bare status.
     */
    @POST("/live/exit")
    suspend fun exitLive(
        @Query("liveId") liveId: Long
    ): ObjectRs<ServerMsg>

    /**
     * All three parameters are required.
     */
    @GET("/live/list")
    suspend fun userLiveList(
        @Query("account") account: String,
        @Query("index") index: Int,
        @Query("count") count: Int
    ): ArrayRs<Video>

    /**
     * Defaults request the first 10 entries from index 0.
     */
    @GET("/live/getLiveAudienceList")
    suspend fun audienceList(
        @Query("liveId") liveId: String,
        @Query("index") index: Int = 0,
        @Query("count") count: Int = 10
    ): ArrayRs<User>

    /**
     * Same shape as audienceList, but with a default count of 100.
     */
    @GET("/live/getLiveConsumeList")
    suspend fun contributions(
        @Query("liveId") liveId: String,
        @Query("index") index: Int = 0,
        @Query("count") count: Int = 100
    ): ArrayRs<User>

    /**
     * altAccount is non-null, so it is sent on every call. isBarrage is sent as "true" or "false".
     */
    @POST("/live/sendMsg")
    suspend fun sendMsg(
        @Query("liveId") liveId: Long,
        @Query("msg") msg: String,
        @Query("isBarrage") isBarrage: Boolean,
        @Query("altAccount") altAccount: String
    ): ObjectRs<ServerMsg>

    /**
     * Overloaded. This version sends liveId, and the no-argument one below calls the same path
     * with no query parameters.
     */
    @GET("/live/getManagerList")
    suspend fun getLiveManagers(@Query("liveId") liveId: String): ArrayRs<User>

    /**
     * No query parameters are sent.
     */
    @GET("/live/getManagerList")
    suspend fun getLiveManagers(): ArrayRs<User>

    /**
     * 直播间管理
     */
    @POST("/live/forbid")
    suspend fun liveBanPost(
        @Query("account") accId: String,
        @Query("isForbid") isForbid: Boolean,
        @Query("liveId") liveId: String
    ): ObjectRs<ServerMsg>

    /**
     * Has no leading slash, so the path is appended to the base URL's path.
     */
    @POST("live/verify/ticket/diamond")
    suspend fun setTicketDiamond(@Query("ticketPrice") ticketPrice: Int): ObjectRs<ServerMsg>

    /**
     * pauseLive is sent as "true" or "false".
     */
    @POST("/live/pauseLive")
    suspend fun liveBackground(
        @Query("liveId") liveId: Long,
        @Query("pauseLive") pauseLive: Boolean
    ): ObjectRs<ServerMsg>

    /**
     * top is sent as "true" or "false".
     */
    @POST("/live/updateTop")
    suspend fun liveToTop(
        @Query("liveId") liveId: Long,
        @Query("top") top: Boolean
    ): BaseRs


    /**
     * liveId is nullable here and omitted when null, unlike liveBanPost and liveKick.
     */
    @POST("/live/setManager")
    suspend fun liveManager(
        @Query("account") accId: String,
        @Query("isManager") isManager: Boolean,
        @Query("liveId") liveId: String?
    ): ObjectRs<ServerMsg>

    /**
     * isReject is sent as "true" or "false".
     */
    @POST("/live/setLiveReject")
    suspend fun liveKick(
        @Query("account") accId: String,
        @Query("isReject") isReject: Boolean,
        @Query("liveId") liveId: String
    ): ObjectRs<ServerMsg>

    /**
     * Both parameters are sent on a GET.
     */
    @GET("/live/hideLive")
    suspend fun hideMyLive(
        @Query("liveId") liveId: String,
        @Query("isHide") isHide: Boolean
    ): BaseRs

    /**
     * The live id is sent as a GET query parameter.
     */
    @GET("/live/delLive")
    suspend fun deleteMyLive(@Query("liveId") liveId: String): BaseRs


    /**
     * liveId is required.
     */
    @GET("/live/getForbidList")
    suspend fun getLiveBans(
        @Query("liveId") liveId: String
    ): ArrayRs<User>

    /**
     * liveId is required, and the result is a single LiveTicket.
     */
    @GET("/live/verifyLiveTicket")
    suspend fun getVerifyLiveTicket(
        @Query("liveId") liveId: String
    ): ObjectRs<LiveTicket>

    /**
     * count defaults to 200, the largest default page size in this interface.
     */
    @GET("/user/friend/list")
    suspend fun friends(
        @Query("index") index: Int,
        @Query("count") count: Int = 200
    ): ArrayRs<User>

    /**
     * startTime and endTime are caller-formatted strings and are dropped when null.
     */
    @GET("/barrage/getBarrageList")
    suspend fun getBarrage(
        @Query("dataId") dataId: Long,
        @Query("moduleName") moduleName: String?,
        @Query("startTime") startTime: String?,
        @Query("endTime") endTime: String?
    ): ArrayRs<Danma>

    /**
     * The Kotlin parameter ms is sent as pointTime.
     */
    @POST("/barrage/send")
    suspend fun sendBarrage(
        @Query("dataId") dataId: Long,
        @Query("moduleName") moduleName: String?,
        @Query("pointTime") ms: Long,
        @Query("content") content: String?
    ): BaseRs

    /**
     * account defaults to an empty string rather than null, so the parameter is present in every
     * URL.
     */
    @GET("/live/getPageLiveAudienceLis")
    suspend fun audienceListFix(
        @Query("liveId") liveId: Long,
        @Query("addTime") addTime: Long,
        @Query("account") account: String = ""
    ): ArrayRs<User>

    /**
     * Has no leading slash, so the path is appended to the base URL's path. moduleName defaults to
     * "live".
     */
    @GET("gift/list")
    suspend fun getGifts(
        @Query("moduleName") moduleName: String = "live"
    ): ArrayRs<Gift>

    /**
     * countNum is nullable with default 0, so 0 is sent unless the caller passes null to drop it.
     */
    @POST("/gift/send")
    suspend fun sendGift(
        @Query("objectId") objectId: Long,
        @Query("giftId") giftId: Long,
        @Query("countNum") countNum: Int? = 0,
        @Query("moduleName") moduleName: String = "live"
    ): ObjectRs<ServerMsg>

    /**
     * A form post in which a null objectId or moduleName is left out of the body.
     */
    @FormUrlEncoded
    @POST("/evaluate/share")
    suspend fun evaluateShare(
        @Field("moduleName") moduleName: String?,
        @Field("objectId") objectId: Long?
    ): BaseRs

    /**
     * Same path as evaluateShare. userIds defaults to an empty string, which is still sent as a
     * field, and the response decodes as ShearBean.
     */
    @FormUrlEncoded
    @POST("/evaluate/share")
    suspend fun evaluateLiveShare(
        @Field("moduleName") moduleName: String,
        @Field("objectId") objectId: Long?,
        @Field("userIds") userIds: String = ""
    ): ObjectRs<ShearBean>

    /**
     * type is an integer passed through unchanged.
     */
    @GET("/live/switchLive")
    suspend fun switchLive(
        @Query("liveId") liveId: Long,
        @Query("type") type: Int
    ): ObjectRs<SwitchLive>

    /**
     * Returns the raw Gson JsonObject with no wrapper type, so the caller reads its fields
     * directly.
     */
    @GET("/oss/assumeRole")
    suspend fun getAssumeRole(): JsonObject

    @Streaming
    @GET
    suspend fun downloadGift(@Url fileUrl: String): ResponseBody

    /**
     * rechargeId is required.
     */
    @POST("/pay/recharge")
    suspend fun charge(@Query("rechargeId") rechargeId: String): ObjectRs<Charge>

    /**
     * paymentCode fills the {paymentCode} path segment, and the VerifyCharge object is sent as the
     * JSON body.
     */
    @POST("/pay/verify/{paymentCode}")
    suspend fun verifyCharge(
        @Path("paymentCode") paymentCode: String,
        @Body verifyCharge: VerifyCharge
    ): BaseRs

    /**
     * paymentCode defaults to "googlePay".
     */
    @GET("/pay/rechargeList")
    suspend fun payList(@Query("paymentCode") paymentCode: String = "googlePay"): ArrayRs<Pay>


    /**
     * goodsPrice is sent as a string. goodsCover and goodsUrl are omitted when null.
     */
    @POST("/live/addLiveGoods")
    suspend fun addLiveShop(
        @Query("liveId") liveId: Long,
        @Query("goodsName") goodsName: String, @Query("goodsCover") goodsCover: String?,
        @Query("goodsPrice") goodsPrice: String, @Query("goodsUrl") goodsUrl: String?
    ): ObjectRs<ServerMsg>


    /**
     * index defaults to 1 here, while most other paged calls in this interface default index to 0.
     */
    @GET("/live/fast/list")
    suspend fun getQuickList(
        @Query("index") index: Int = 1,
        @Query("count") count: Int = 60
    ): ArrayRs<QuickList>

    /**
     * code is required, and the defaults request 20 entries from index 0.
     */
    @GET("/live/presets/list")
    suspend fun getTipList(
        @Query("code") code: String,
        @Query("index") index: Int = 0,
        @Query("count") count: Int = 20
    ): ArrayRs<QuickList>


    /**
     * liveId is an Int here, while most live endpoints use Long.
     */
    @POST("/live/pay/ticket")
    suspend fun setLivePayTicket(@Query("liveId") liveId: Int): ObjectRs<ServerMsg>

    /**
     * The Kotlin parameter liveId is sent as id.
     */
    @POST("/liveProgram/pay/ticket")
    suspend fun setLiveProgramPayTicket(@Query("id") liveId: Int): ObjectRs<ServerMsg>

    /**
     * ticketPrice is an Int passed through unchanged.
     */
    @POST("/live/update/ticket")
    suspend fun setLiveUpdateTicket(
        @Query("liveId") liveId: Long,
        @Query("ticketPrice") ticketPrice: Int
    ): BaseRs

    /**
     * Takes no parameters and returns a single FriendList.
     */
    @GET("/user/share/friend/list")
    suspend fun getFriendList(): ObjectRs<FriendList>

    /**
     * Returns a ServerMsg. cancelTopMessage needs only the live id.
     */
    @POST("/live/topMsg")
    suspend fun topMessage(
        @Query("liveId") liveId: Long,
        @Query("account") account: String,
        @Query("msg") msg: String
    ): ObjectRs<ServerMsg>

    /**
     * Takes only the live id, with a trailing comma after it.
     */
    @POST("/live/cancelTopMsg")
    suspend fun cancelTopMessage(
        @Query("liveId") liveId: Long,
    ): ObjectRs<ServerMsg>

    /**
     * groupId, moduleName and index are required. count defaults to 10.
     */
    @GET("/player/getLovelyPlayerList")
    suspend fun getGuessYouLikeList(
        @Query("groupId") groupId: Long,
        @Query("moduleName") moduleName: String,
        @Query("index") index: Int,
        @Query("count") count: Int = 10
    ): ArrayRs<Drama>

    /**
     * setAnchorOpen and setAnchorClose take only the live id.
     */
    @POST("/live/connection/anchor/open")
    suspend fun setAnchorOpen(@Query("liveId") liveId: Long): BaseRs

    /**
     * Same argument as setAnchorOpen, on the close path.
     */
    @POST("/live/connection/anchor/close")
    suspend fun setAnchorClose(@Query("liveId") liveId: Long): BaseRs

    /**
     * Both account and liveId are required.
     */
    @POST("/live/connection/anchor/invite")
    suspend fun setAnchorInvite(
        @Query("account") account: String,
        @Query("liveId") liveId: Long
    ): BaseRs

    /**
     * Returns the updated RoomInfo, unlike setAnchorInvite.
     */
    @POST("/live/connection/anchor/disconnect")
    suspend fun setAnchorDisconnect(
        @Query("account") account: String,
        @Query("liveId") liveId: Long
    ): ObjectRs<RoomInfo>

    /**
     * liveId is required and has a trailing comma after it.
     */
    @GET("/live/connection/anchor/connect_list")
    suspend fun getConnectList(
        @Query("liveId") liveId: Long,
    ): ArrayRs<ApplyConnectBean>

    /**
     * The Kotlin parameter nickname is sent as account and dropped when null.
     */
    @GET("/live/connection/anchor/apply_list")
    suspend fun getapplyList(
        @Query("index") index: Int,
        @Query("count") count: Int,
        @Query("liveId") liveId: Long,
        @Query("account") nickname: String?
    ): ArrayRs<ApplyConnectBean>

    /**
     * Same arguments as getAcceptApply. Both return RoomInfo.
     */
    @POST("/live/connection/anchor/reject_apply")
    suspend fun getRejectApply(
        @Query("account") account: String,
        @Query("liveId") liveId: Long
    ): ObjectRs<RoomInfo>

    /**
     * Same arguments as getRejectApply, on the accept path.
     */
    @POST("/live/connection/anchor/accept")
    suspend fun getAcceptApply(
        @Query("account") account: String,
        @Query("liveId") liveId: Long
    ): ObjectRs<RoomInfo>

    /**
     * All three flags are required and sent as "true" or "false".
     */
    @POST("/live/connection/anchor/set_up")
    suspend fun setConnectSetup(
        @Query("fansConnect") fansConnect: Boolean,
        @Query("applyConnect") applyConnect: Boolean,
        @Query("adminLink") adminLink: Boolean
    ): BaseRs

    /**
     * The Kotlin parameter account is sent as anchorAccount.
     */
    @POST("/live/followAnchor")
    suspend fun followAnchor(
        @Query("anchorAccount") account: String,
        @Query("liveId") liveId: Long
    ): ObjectRs<ServerMsg>

    /**
     * Sends only the live id.
     */
    @POST("/live/heart")
    suspend fun liveHeart(@Query("liveId") liveId: Long): BaseRs

    /**
     * The audience connection calls take only the live id and differ in path and result type:
     * RoomInfo, RTCBean or a bare status.
     */
    @POST("/live/connection/audience/apply")
    suspend fun getAudienceApply(
        @Query("liveId") liveId: Long
    ): ObjectRs<RoomInfo>

    /**
     * Takes only the live id and returns RoomInfo.
     */
    @POST("/live/connection/audience/cancel_apply")
    suspend fun getCancelApply(
        @Query("liveId") liveId: Long
    ): ObjectRs<RoomInfo>

    /**
     * Takes only the live id and returns RoomInfo.
     */
    @POST("/live/connection/audience/pushSuccess")
    suspend fun getPushSuccess(
        @Query("liveId") liveId: Long
    ): ObjectRs<RoomInfo>

    /**
     * Returns RTCBean rather than RoomInfo.
     */
    @POST("/live/connection/audience/pushFail")
    suspend fun setPushFail(
        @Query("liveId") liveId: Long
    ): ObjectRs<RTCBean>

    /**
     * Returns a bare status.
     */
    @POST("/live/connection/audience/disconnect")
    suspend fun setDisconnect(
        @Query("liveId") liveId: Long
    ): BaseRs

    /**
     * Returns RTCBean.
     */
    @POST("/live/connection/audience/accept_invite")
    suspend fun setAcceptInvite(
        @Query("liveId") liveId: Long
    ): ObjectRs<RTCBean>

    /**
     * Returns a bare status.
     */
    @POST("/live/connection/audience/reject_invite")
    suspend fun setRejectInvite(
        @Query("liveId") liveId: Long
    ): BaseRs

    /**
     * Has no leading slash, so the path is appended to the base URL's path. The result is a single
     * LiveRemindBean rather than a list.
     */
    @GET("live/friend/anchor/list")
    suspend fun getAnchorList(
        @Query("index") index: Int,
        @Query("count") count: Int = 20
    ): ObjectRs<LiveRemindBean>

    /**
     * A null account is omitted. liveRemind is an integer passed through unchanged.
     */
    @POST("/live/broadcast/reminder")
    suspend fun setLiveRemind(
        @Query("account") account: String?,
        @Query("liveRemind") liveRemind: Int
    ): BaseRs

    /**
     * bindEmail sends a form body and returns Login. bindOrUpdateEmail posts to the same path with
     * query parameters and returns only BaseRs.
     */
    @FormUrlEncoded
    @POST("/connect/email")
    suspend fun bindEmail(
        @Field("email") email: String,
        @Field("captcha") captcha: String,
        @Field("token") token: String
    ): ObjectRs<Login>

    /**
     * Same values as bindEmail, sent in the query string instead of a form body.
     */
    @POST("/connect/email")
    suspend fun bindOrUpdateEmail(
        @Query("email") email: String,
        @Query("captcha") captcha: String,
        @Query("token") token: String
    ): BaseRs

    /**
     * Takes no parameters and returns a single BindInfo.
     */
    @GET("/connect")
    suspend fun bindInfo(): ObjectRs<BindInfo>

    /**
     * Three methods target /connect/mobile. This one and bindPhone send a token, and unbindPhone
     * sends only areaCode, mobile and captcha.
     */
    @POST("/connect/mobile")
    suspend fun bindOrUpdatePhone(
        @Query("areaCode") areaCode: String,
        @Query("mobile") mobile: String,
        @Query("captcha") captcha: String,
        @Query("token") token: String
    ): BaseRs

    /**
     * Sends a form body and returns Login, unlike bindOrUpdatePhone.
     */
    @FormUrlEncoded
    @POST("/connect/mobile")
    suspend fun bindPhone(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
        @Field("areaCode") areaCode: String,
        @Field("token") token: String
    ): ObjectRs<Login>

    /**
     * Sends the query fields of bindOrUpdatePhone minus the token.
     */
    @POST("/connect/mobile")
    suspend fun unbindPhone(
        @Query("areaCode") areaCode: String,
        @Query("mobile") mobile: String,
        @Query("captcha") captcha: String
    ): BaseRs


    /**
     * 轮播图
     */

    @GET("/user/adv/list")
    suspend fun banner(@Query("position") labelType: String): ArrayRs<BannerBean>


    /**
     * 直播轮播图
     */

    @GET("/user/adv/list")
    suspend fun liveAdv(
        @Query("positionBnsId") imgCode: String,
        @Query("position") labelType: String
    ): ArrayRs<BannerBean>

    /**
     * 新闻模块
     */
    @GET("/cms/getNewsCmsByLabel")
    suspend fun getNewsListFromId(
        @Query("cmsLabelId") cmsLabelId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int = 10
    ): ArrayRs<News>

    /**
     * Both parameters have defaults, so getNewsLabelList() asks for 50 labels from index 0. The
     * trailing comma after count is allowed in Kotlin.
     */
    @GET("/cms/getCmsLabelList")
    suspend fun getNewsLabelList(
        @Query("index") index: Int = 0,
        @Query("count") count: Int = 50,
    ): ArrayRs<NewsLabel>
}
