/*
 * Collects key/value pairs for a log entry in one nested map and turns them into a
 * MapMineLogClient. The constructor fills the map with device, user and session defaults, and the
 * param overloads add or replace entries. build then runs formatValue on the map and wraps it with
 * the Mine instance, a new MineLogApi and the given DAO.
 */
package jp.co.cyberagent.base;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.cyberagent.base.async2.AsyncDao;
import jp.co.cyberagent.base.dto.mine.MapMineLog;
import jp.co.cyberagent.base.util.DateUtil;

public class SimpleLogBuilder {

	private AsyncDao<MapMineLog> asyncDaoAdapter;
	private Mine mine;
	private MineLogApi mineApi;
	/**
	 * Root of the log tree; create hands this same map to the MapMineLog, so builder and log share
	 * one instance.
	 */
	private Map<String, Object> map = new HashMap<>();
	private static final String PLATFORM = "native";
	private static final String CLIENT_OS = "Android";

	public SimpleLogBuilder(Mine mine, AsyncDao asyncDaoAdapter) {
		this.mine = mine;
		this.asyncDaoAdapter = asyncDaoAdapter;
		this.mineApi = new MineLogApi();
		// Defaults go in first, so a later param with the same key replaces them.
		putDefaultValue(map);
	}

	public MapMineLogClient build() {
		MapMineLog log = create();
		return new MapMineLogClient(mine, mineApi, asyncDaoAdapter, log);
	}

	private MapMineLog create() {
		MapMineLog mapMineLog = new MapMineLog();
		Map<String, Object> map = this.map;
		formatValue(map);
		mapMineLog.map = map;
		return mapMineLog;
	}

	protected void formatValue(Map<String, Object> map) {
		// For action_type "click" and version "2" this stores schema "click/2" and drops version;
		// an existing schema leaves both keys as they are.
		if (!map.containsKey("schema") && map.containsKey("version") && map.containsKey("action_type")) {
			Object schema = map.get("action_type") + "/" + map.get("version");
			putMap("schema", schema, map);
			map.remove("version");
		}
	}

	public SimpleLogBuilder param(String key, String value) {
		putMap(key, value);
		return this;
	}

	public SimpleLogBuilder param(String key, Boolean value) {
		putMap(key, value);
		return this;
	}

	public SimpleLogBuilder param(String key, Object value) {
		putMap(key, value);
		return this;
	}

	public SimpleLogBuilder param(String key, Map<String, Object> value) {
		putMap(key, value);
		return this;
	}

	/**
	 * putAll stores keys literally at the top level without splitting dots, and can replace a
	 * whole default subtree such as "client".
	 */
	public SimpleLogBuilder param(Map<String, Object> value) {
		map.putAll(value);
		return this;
	}

	public SimpleLogBuilder param(String key, String[] value) {
		putMap(key, value);
		return this;
	}

	public SimpleLogBuilder param(String key, List<String> value) {
		putMap(key, value);
		return this;
	}

	protected void putDefaultValue(Map<String, Object> map) {
		String as_user_id = mine.getSettings().getLoginDekaUserId();
		List<String> idSpaceList = new ArrayList<>();
		// The NP id space is always listed, and AS is added only when a login user id exists.
		idSpaceList.add(Mine.ID_SPACE_NP);
		if (as_user_id != null) {
			idSpaceList.add(Mine.ID_SPACE_AS);
		}
		putMap("uuid", UUID.randomUUID().toString(), map);
		putMap("time", DateUtil.format(new Date()), map);
		putMap("mine_id", mine.mMineId, map);
		putMap("platform", PLATFORM, map);
		putMap("id_space", idSpaceList.toArray(new String[idSpaceList.size()]), map);
		putMap("client.ip", NetworkAddressHelper.getAddress(NetworkAddressHelper.AddressType.values()), map);
		putMap("client.os", CLIENT_OS, map);
		putMap("client.os_version", Build.VERSION.RELEASE, map);
		putMap("client.device_model", Build.MODEL, map);
		putMap("client.device_id", mine.getSettings().getParrotDeviceId(), map);
		putMap("client.ad_id", mine.getSettings().mAdvertisingId, map);
		putMap("client.useragent", mine.getSettings().mUserAgent, map);
		putMap("user.as_user_id", as_user_id, map);
		putMap("user.active_user", true, map);
		// Makes sure "contents" exists even if no content param is given.
		putMap("contents", new HashMap<String, Object>(), map);
	}

	private void putMap(String key, Object value) {
		putMap(key, value, map);
	}

	/** Stores the value under a dotted key, creating nested maps for each path segment. */
	@SuppressWarnings("unchecked")
	private void putMap(String key, Object value, Map<String, Object> map) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		// "client.os" becomes ["client", "os"]; the last segment is the leaf key and the others
		// are the path.
		ArrayList<String> keys = new ArrayList<>(Arrays.asList(key.split("\\.")));
		String lastKey = keys.remove(keys.size() - 1);
		for (String partKey : keys.toArray(new String[keys.size()])) {
			// Empty segments, as in "a..b", are skipped, so that key lands at a, then b.
			if (!TextUtils.isEmpty(partKey)) {
				// A segment holding a value that is not a map is overwritten by a new empty map.
				if (map.containsKey(partKey) && map.get(partKey) instanceof Map) {
					map = (Map<String, Object>) map.get(partKey);
				} else {
					HashMap<String, Object> nestedHashMap = new HashMap<>();
					map.put(partKey, nestedHashMap);
					map = nestedHashMap;
				}
			}
		}
		map.put(lastKey, value);
	}
}
