/*
 * Collects the fields of one action log through chained setters and, on build, turns them into an
 * ActionLog wrapped in an ActionLogClient2. Several setters ignore null or empty input and keep
 * the earlier value, but actionType, contents, mineId, serviceUserId and version store whatever
 * they receive. pageId appends to a list instead of replacing a value. newActionLog combines the
 * builder state with device, network and settings data read at build time, so each build makes a
 * fresh log with its own UUID and timestamp. Every client built here shares this builder's store
 * adapter and log API.
 */
package jp.co.cyberagent.base;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.cyberagent.base.async2.AsyncDao;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.util.DateUtil;

/**
 * APIにリクエストするJSONを生成するクラス
 */
public class ActionLogBuilder {
   private static final String TAG = "jp.co.cyberagent.base.ActionLogBuilder";
   /**
    * Joins all collected page ids into one page_id string, e.g. ids "a" and "b" give "a|b".
    */
   private static final String PAGE_IDS_SEPARATOR = "|";
   private static final String CLIENT_OS = "Android";
   private static final String PLATFORM = "native";
   private static final ActionLog[] EMPTY_LOG = new ActionLog[]{};
   public static final Integer ACTIVE_USER_TRUE = 1;
   public static final Integer ACTIVE_USER_FALSE = 0;

   /**
    * Reads the builder state as it is at call time, so a second call yields a log with a different
    * uuid and time.
    */
   private ActionLog newActionLog() {
      final ActionLog actionLog = new ActionLog();
      actionLog.uuid = UUID.randomUUID().toString();
      // Joins action type and version with a slash, e.g. "click" and "1" give "click/1". A field
      // that was never set appears as "null" in the string.
      actionLog.schema = actionType + '/' + version;
      actionLog.time = DateUtil.format(new Date());
      // mineId が未設定ならMineのIDを使う
      if (mineId == null || mineId.isEmpty()) {
         actionLog.mine_id = mine.mMineId;
      } else {
         actionLog.mine_id = mineId;
      }
      actionLog.platform = PLATFORM;
      final String loginDekaUserId = mine.getSettings().getLoginDekaUserId();
      // The NP id space is always listed. AS is added only when a login user id exists, and that
      // same id fills user.as_user_id.
      List<String> idSpaceList = new ArrayList<String>();
      idSpaceList.add(Mine.ID_SPACE_NP);
      if (loginDekaUserId != null) {
         idSpaceList.add(Mine.ID_SPACE_AS);
      }
      actionLog.id_space = idSpaceList.toArray(new String[idSpaceList.size()]);
      actionLog.action_type = actionType;
      actionLog.contents = contents;
      actionLog.client.ip = NetworkAddressHelper.getAddress(NetworkAddressHelper.AddressType.values());
      actionLog.client.os = CLIENT_OS;
      actionLog.client.os_version = Build.VERSION.RELEASE;
      actionLog.client.device_model = Build.MODEL;
      actionLog.client.device_id = mine.getSettings().getParrotDeviceId();
      actionLog.client.ad_id = mine.getSettings().mAdvertisingId;
      actionLog.client.useragent = mine.getSettings().mUserAgent;
      actionLog.client.session_id = clientSessionId;
      actionLog.user.as_user_id = loginDekaUserId;
      actionLog.user.attribute.service_user_id = serviceUserId;
      actionLog.user.active_user = activeUser;
      actionLog.page.categories = pageCategories;
      // With no page id added this is an empty string, because joining an empty list yields "".
      actionLog.page.page_id = TextUtils.join(PAGE_IDS_SEPARATOR, pageIds);
      actionLog.page.url = pageUrl;
      actionLog.page.cookie = pageCookie;
      actionLog.page.inflow_id = pageInflowId;
      actionLog.page.referrer = pageReferrer;

      return actionLog;
   }

   private String actionType;
   /**
    * Defaults to true when activeUser() is never called.
    */
   private boolean activeUser = true;
   private Map<String, Object> contents;
   private String mineId;
   private String clientSessionId;
   private List<String> pageCategories;
   /**
    * Starts empty and grows with each pageId() call. Nothing here clears it, so later builds keep
    * ids added for earlier ones.
    */
   private List<String> pageIds = new ArrayList<String>();
   private String pageUrl;
   private String pageCookie;
   private String pageInflowId;
   private String pageReferrer;
   private String serviceUserId;
   private String version;
   private final Mine mine;
   private AsyncDao<ActionLog> mAsyncDaoAdapter;
   private MineLogApi mMineApi;

   /**
    * Stores the adapter as an AsyncDao of ActionLog. Each builder creates its own MineLogApi.
    */
   public ActionLogBuilder(Mine mineCore,
                           AsyncDao asyncDaoAdapter) {
      mine = mineCore;
      mAsyncDaoAdapter = asyncDaoAdapter;
      mMineApi = new MineLogApi();
   }

   /**
    * このクラスのオブジェクトを使ってActionLogClient2を生成するメソッド
    *
    * @return ActionLogClient2オブジェクト
    */
   public ActionLogClient2 build() {
      // Each call makes a new log from the current state, so one builder can produce several
      // clients.
      final ActionLog log = newActionLog();
      return new ActionLogClient2(mine, mMineApi, mAsyncDaoAdapter, log);
   }

   /**
    * clientSessionIdを設定するセッター
    *
    * @param sessionId セッションID
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder clientSessionId(@NonNull final String sessionId) {
      // Null or empty input keeps the previous session id instead of clearing it. The same rule
      // holds for the other page and session setters below.
      if (sessionId == null || sessionId.isEmpty()) {
         return this;
      }
      clientSessionId = sessionId;
      return this;
   }

   /**
    * pageCategoriesを設定するセッター
    *
    * @param pageCategories ページカテゴリーのリスト
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder pageCategories(@NonNull final ArrayList<String> pageCategories) {
      if (pageCategories == null || pageCategories.isEmpty()) {
         return this;
      }
      // The caller's list is stored as is, not copied, so later changes to it show up in logs
      // built afterwards.
      this.pageCategories = pageCategories;
      return this;
   }

   /**
    * pageCookieを設定するセッター
    *
    * @param pageCookie ページCookie
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder pageCookie(@NonNull final String pageCookie) {
      if (pageCookie == null || pageCookie.isEmpty()) {
         return this;
      }
      this.pageCookie = pageCookie;
      return this;
   }

   /**
    * pageIdを設定するセッター
    *
    * @param pageId ページID
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder pageId(@NonNull final String pageId) {
      // Unlike the other page setters, this adds to a list, so calling it twice keeps both ids in
      // order.
      if (pageId == null || pageId.isEmpty()) {
         return this;
      }
      pageIds.add(pageId);
      return this;
   }

   /**
    * pageInflowIdを設定するセッター
    *
    * @param pageInflowId ページInflowID
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder pageInflowId(@NonNull final String pageInflowId) {
      if (pageInflowId == null || pageInflowId.isEmpty()) {
         return this;
      }
      this.pageInflowId = pageInflowId;
      return this;
   }

   /**
    * pageReferrerを設定するセッター
    *
    * @param pageReferrer ページリファラ
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder pageReferrer(@NonNull final String pageReferrer) {
      if (pageReferrer == null || pageReferrer.isEmpty()) {
         return this;
      }
      this.pageReferrer = pageReferrer;
      return this;
   }

   /**
    * pageUrlを設定するセッター
    *
    * @param url ページURL
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder pageUrl(@NonNull final String url) {
      if (url == null || url.isEmpty()) {
         return this;
      }
      pageUrl = url;
      return this;
   }

   /**
    * actionTypeを設定するセッター
    *
    * @param actionType アクションタイプ
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder actionType(@NonNull final String actionType) {
      // No empty check here: null or empty values are stored as given.
      this.actionType = actionType;
      return this;
   }

   /**
    * activeUserを設定するセッター
    *
    * @param activeUser 活性ユーザフラグ
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder activeUser(final boolean activeUser) {
      this.activeUser = activeUser;
      return this;
   }

   /**
    * contentsを設定するセッター
    *
    * @param contents コンテント
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder contents(@NonNull final Map<String, Object> contents) {
      // The map is stored by reference and read only when build runs.
      this.contents = contents;
      return this;
   }

   /**
    * mineIdを設定するセッター
    *
    * @param mineId Mine ID
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder mineId(@NonNull final String mineId) {
      // An empty value stored here still falls back to the Mine id in newActionLog.
      this.mineId = mineId;
      return this;
   }

   /**
    * serviceUserIdを設定するセッター
    *
    * @param serviceUserId サービスユーザID
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder serviceUserId(@NonNull final String serviceUserId) {
      this.serviceUserId = serviceUserId;
      return this;
   }

   /**
    * versionを設定するセッター
    *
    * @param version バージョン
    * @return ActionLogBuilderオブジェクト
    */
   public ActionLogBuilder version(@NonNull final String version) {
      this.version = version;
      return this;
   }
}
