/*
 * Stores ActionLog entries as rows of the mine_logs table and rebuilds them from those rows.
 * toContentValues flattens the nested client, user and page objects into prefixed columns and
 * writes id_space, categories and contents as JSON. toActionLog reverses this from a
 * KeyValueStore, using readOrProduce with producers that supply default id spaces, an empty
 * category list and an empty contents map. BaseDao drives both directions through the toValues and
 * create hooks, and tableName ties the DAO to the schema in CREATE_TABLE.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.base.async.Producer;
import jp.co.cyberagent.base.async2.BaseDao;
import jp.co.cyberagent.base.async2.BaseEntity;
import jp.co.cyberagent.base.async2.KeyValueStore;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.util.JsonUtil;

class MineLogTable extends BaseDao {
    /**
     * Every column is TEXT; nested fields get a prefix such as client_ or page_, and list or map
     * fields hold JSON.
     */
    static final String CREATE_TABLE = BaseDao.createTableSql(
            "mine_logs",
            "uuid TEXT," +
                    "mine_id TEXT," +
                    "action_type TEXT," +
                    "client_ad_id TEXT," +
                    "client_device_id TEXT," +
                    "client_device_model TEXT," +
                    "client_ip TEXT," +
                    "client_os TEXT," +
                    "client_os_version TEXT," +
                    "client_useragent TEXT," +
                    "client_session_id TEXT," +
                    "time TEXT," +
                    "platform TEXT," +
                    "id_space TEXT," +
                    "schema TEXT," +
                    "user_as_user_id TEXT," +
                    "user_np_user_id TEXT," +
                    "user_attribute_service_user_id TEXT," +
                    "user_active_user TEXT," +
                    "page_categories TEXT," +
                    "page_page_id TEXT," +
                    "page_url TEXT," +
                    "page_cookie TEXT," +
                    "page_inflow_id TEXT," +
                    "page_referrer TEXT," +
                    "contents TEXT"
    );

    MineLogTable(Context context) {
        // Passes the helper from CabaseDatabaseHelper.getInstance to BaseDao; database() later
        // casts it back to reach readOrProduce.
        super(CabaseDatabaseHelper.getInstance(context));
    }

    private CabaseDatabaseHelper database() {
        return (CabaseDatabaseHelper) helper;
    }

    @NonNull
    @Override
    protected String tableName() {
        // Must equal the table name passed to createTableSql in CREATE_TABLE.
        return "mine_logs";
    }

    @Override
    @NonNull
    protected HashMap toValues(BaseEntity entity) {
        // Any entity other than an ActionLog fails this cast with ClassCastException.
        return toContentValues((ActionLog) entity);
    }

    @NonNull
    protected HashMap<String, Object> toContentValues(ActionLog entity) {
        // Requires entity.client, user, user.attribute and page to be non-null, because each one
        // is dereferenced without a check.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("action_type", entity.action_type);
        hashMap.put("client_ad_id", entity.client.ad_id);
        hashMap.put("client_device_id", entity.client.device_id);
        hashMap.put("client_device_model", entity.client.device_model);
        hashMap.put("client_ip", entity.client.ip);
        hashMap.put("client_os", entity.client.os);
        hashMap.put("client_os_version", entity.client.os_version);
        hashMap.put("client_useragent", entity.client.useragent);
        hashMap.put("client_session_id", entity.client.session_id);

        hashMap.put("platform", entity.platform);
        // id_space and contents always go through JsonUtil.toJson, while categories are serialized
        // only when non-null.
        hashMap.put("id_space", JsonUtil.toJson(entity.id_space));

        hashMap.put("user_as_user_id", entity.user.as_user_id);
        hashMap.put("user_attribute_service_user_id", entity.user.attribute.service_user_id);
        // The boolean is stored as one of two ActionLogBuilder constants; toActionLog compares the
        // column's int value with ACTIVE_USER_TRUE, so any other stored value reads back as false.
        hashMap.put("user_active_user",
                entity.user.active_user ? ActionLogBuilder.ACTIVE_USER_TRUE : ActionLogBuilder.ACTIVE_USER_FALSE);

        hashMap.put("mine_id", entity.mine_id);
        hashMap.put("time", entity.time);
        hashMap.put("schema", entity.schema);
        hashMap.put("uuid", entity.uuid);

        // A null category list becomes a null column, which toActionLog checks when deciding
        // whether a page exists.
        hashMap.put("page_categories",
                entity.page.categories == null ? null : JsonUtil.toJson(entity.page.categories));
        hashMap.put("page_page_id", entity.page.page_id);
        hashMap.put("page_url", entity.page.url);
        hashMap.put("page_cookie", entity.page.cookie);
        hashMap.put("page_inflow_id", entity.page.inflow_id);
        hashMap.put("page_referrer", entity.page.referrer);

        hashMap.put("contents", JsonUtil.toJson(entity.contents));
        return hashMap;
    }

    @NonNull
    protected ActionLog toActionLog(final KeyValueStore c) {
        // Values are written into the nested client, user and page objects of the new ActionLog.
        final ActionLog actionLog = new ActionLog();
        actionLog.action_type = c.getString("action_type");
        actionLog.client.ad_id = c.getString("client_ad_id");
        actionLog.client.device_id = c.getString("client_device_id");
        actionLog.client.device_model = c.getString("client_device_model");
        actionLog.client.ip = c.getString("client_ip");
        actionLog.client.os = c.getString("client_os");
        actionLog.client.os_version = c.getString("client_os_version");
        actionLog.client.useragent = c.getString("client_useragent");
        actionLog.client.session_id = c.getString("client_session_id");

        actionLog.user.as_user_id = c.getString("user_as_user_id");
        // A null service_user_id column drops the whole attribute object, rather than leaving an
        // attribute with a null id.
        if (c.getString("user_attribute_service_user_id") != null) {
            actionLog.user.attribute.service_user_id = c.getString("user_attribute_service_user_id");
        } else {
            actionLog.user.attribute = null;
        }
        actionLog.user.active_user = c.getInt("user_active_user") == ActionLogBuilder.ACTIVE_USER_TRUE;

        actionLog.mine_id = c.getString("mine_id");
        actionLog.time = c.getString("time");
        actionLog.platform = c.getString("platform");
        // When readOrProduce calls this producer, the ids are rebuilt from the user: NP always,
        // plus AS when as_user_id is non-empty, so "u1" gives [NP, AS] and "" gives [NP]; it reads
        // as_user_id, which is assigned above, so this step must stay after that assignment.
        actionLog.id_space = database().readOrProduce(c, "id_space", String[].class, new Producer<String[]>() {
            @NonNull
            @Override
            public String[] produce() {
                return createIds();
            }

            @NonNull
            private String[] createIds() {
                List<String> ids = new ArrayList<>();
                ids.add(Mine.ID_SPACE_NP);
                String as_user_id = actionLog.user.as_user_id;
                if (as_user_id != null && !as_user_id.isEmpty()) {
                    ids.add(Mine.ID_SPACE_AS);
                }
                return ids.toArray(new String[ids.size()]);
            }
        });
        actionLog.schema = c.getString("schema");
        actionLog.uuid = c.getString("uuid");

        // The producer's fallback here is an empty list.
        List<String> categories = database().readOrProduce(c, "page_categories", ArrayList.class, new Producer() {
            @NonNull
            @Override
            public Object produce() {
                return createCategories();
            }

            @NonNull
            private ArrayList createCategories() {
                return new ArrayList<String>();
            }
        });
        // page becomes null only when page_id is empty and every other page column, along with the
        // categories result, is null.
        if (TextUtils.isEmpty(c.getString("page_page_id")) &&
                c.getString("page_url") == null &&
                c.getString("page_cookie") == null &&
                c.getString("page_inflow_id") == null &&
                c.getString("page_referrer") == null &&
                c.getString("page_categories") == null &&
                categories == null) {
            actionLog.page = null;
        } else {
            // Otherwise each page field is copied only when present, so absent columns keep
            // whatever values the page object of the new ActionLog already holds.
            if (categories != null) {
                actionLog.page.categories = categories;
            }
            if (!TextUtils.isEmpty(c.getString("page_page_id"))) {
                actionLog.page.page_id = c.getString("page_page_id");
            }
            if (c.getString("page_url") != null) {
                actionLog.page.url = c.getString("page_url");
            }
            if (c.getString("page_cookie") != null) {
                actionLog.page.cookie = c.getString("page_cookie");
            }
            if (c.getString("page_inflow_id") != null) {
                actionLog.page.inflow_id = c.getString("page_inflow_id");
            }
            if (c.getString("page_referrer") != null) {
                actionLog.page.referrer = c.getString("page_referrer");
            }
        }
        // The fallback for contents is an empty HashMap.
        actionLog.contents = database().readOrProduce(c, "contents", Map.class, new Producer() {
            @NonNull
            @Override
            public Object produce() {
                return createContents();
            }

            @NonNull
            private Map createContents() {
                return new HashMap<String, Object>();
            }
        });
        return actionLog;
    }

    @Override
    @NonNull
    protected BaseEntity create(KeyValueStore store) {
        // BaseDao's row-to-entity hook, which returns the ActionLog rebuilt by toActionLog.
        return toActionLog(store);
    }
}
