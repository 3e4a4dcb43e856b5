/*
 * Tests the remote configuration store under Robolectric: defaults loaded from a JSON string, a
 * file or a map, remote values fed straight into the storage through handleReceivedRemoteConfig,
 * and the fetch and activate cycle reported to a listener. Each test works on a storage reset with
 * forceReset(true) and reads it through its externalInterface. Fetch results are posted to the
 * main looper, so tests idle it or poll with awaitStatus before checking the collected statuses.
 * Opting out is driven through the "optedIn" shared preference, which is set back to true after
 * every test.
 */
package io.repro.android.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.repro.android.Utils;
import io.repro.android.remoteconfig.RemoteConfigListener.FetchStatus;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

	private RemoteConfigStorage storage;
	private RemoteConfig config;
	/**
	 * Gathers every status a fetch listener reports, in order; tests pass statuses::add as the
	 * listener, so a single call shows up as a one-element list.
	 */
	private final List<FetchStatus> statuses = new ArrayList<>();

	@Before
	public void setUp() {
		storage = new RemoteConfigStorage();
		// The persistence test shows a fresh RemoteConfigStorage reads back stored values, so
		// without this reset one test's remote data would leak into the next.
		storage.forceReset(true);
		config = storage.externalInterface;
	}

	@After
	public void tearDown() {
		// A test that opts the user out would otherwise leave the preference false for the tests
		// after it.
		setOptedIn(true);
	}

	private static void setOptedIn(boolean optedIn) {
		// commit() writes synchronously, so the new opt-in state is already visible to the next
		// call into the config.
		Utils.getApplication().getSharedPreferences("io.repro.tracking", Context.MODE_PRIVATE)
				.edit().putBoolean("optedIn", optedIn).commit();
	}

	private static JSONObject payload(String entries, String campaigns) throws Exception {
		// The arguments are pasted in unquoted, so each must itself be valid JSON:
		// payload("{\"a\":1}", "[]") gives {"entries":{"a":1},"campaigns":[]}.
		return new JSONObject("{\"entries\":" + entries + ",\"campaigns\":" + campaigns + "}");
	}

	/** Runs the main looper until a status is reported or five seconds pass. */
	private void awaitStatus() throws InterruptedException {
		// The sleep lets a short fetch timeout run out in real time, and idle() then runs the
		// callback it posted; the loop stops as soon as one status has arrived.
		for (int i = 0; i < 500 && statuses.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static int trackedEvents() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Repro")) {
			// Only tracked-event lines for get_remote_config are counted, so each campaign that
			// gets tracked adds one.
			if (item.msg.startsWith("Tracked event: ") && item.msg.contains("get_remote_config")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void defaultsComeFromJsonStringFileAndMap() throws Exception {
		assertTrue(config.setDefaultsFromJsonString("{\"a\":\"string\"}"));
		assertEquals("string", config.get("a").asString());
		// Input that is not JSON is rejected with false.
		assertFalse(config.setDefaultsFromJsonString("not json"));

		File file = File.createTempFile("defaults", ".json");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("{\n\"a\": \"file\"\n}");
		}
		assertTrue(config.setDefaultsFromJsonFile(file.getPath()));
		assertEquals("file", config.get("a").asString());
		// A path that does not exist is rejected with false.
		assertFalse(config.setDefaultsFromJsonFile(file.getPath() + ".missing"));

		config.setDefaultsFromMap(Collections.<String, Object>singletonMap("b", 3));
		// The integer 3 from the map is read back as the string "3".
		assertEquals("3", config.get("b").asString());
		assertNull("the map replaces the earlier defaults", config.get("a").asString());
	}

	@Test
	public void getPrefersRemoteValueThenDefault() throws Exception {
		config.setDefaultsFromJsonString("{\"a\":\"localA\",\"b\":\"localB\"}");
		// Remote "a" overrides the default, "b" has only a default, and "c" exists only remotely,
		// so get falls back from the remote value to the default and then to null.
		storage.handleReceivedRemoteConfig(payload("{\"a\":\"remoteA\",\"c\":\"remoteC\"}", "[]"));

		assertEquals("remoteA", config.get("a").asString());
		assertEquals("localB", config.get("b").asString());
		assertNull(config.get("missing").asString());
		assertNull(config.get(null).asString());
		// getLocalDefaultValue skips the remote value and returns the default.
		assertEquals("localA", config.getLocalDefaultValue("a").asString());
		assertNull(config.getLocalDefaultValue(null).asString());

		Map<String, RemoteConfigValue> all = config.getAllValues();
		// Keys a, b and c from both sources merge into three entries, with the remote value
		// winning for a.
		assertEquals(3, all.size());
		assertEquals("remoteA", all.get("a").asString());
		assertEquals("localB", all.get("b").asString());
		// Only "c" starts with the prefix "c", so a and b are left out.
		Map<String, RemoteConfigValue> prefixed = config.getAllValuesWithPrefix("c");
		assertEquals(Collections.singleton("c"), prefixed.keySet());
	}

	@Test
	public void fetchReportsTimeoutWhenNothingArrives() throws Exception {
		// With a 20 ms timeout and no payload, the listener gets exactly one TIMEOUT_REACHED.
		config.fetch(20, statuses::add);
		awaitStatus();
		assertEquals(Collections.singletonList(FetchStatus.TIMEOUT_REACHED), statuses);
	}

	@Test
	public void fetchReportsSuccessThenWaitsForActivationThenAlreadyFetched() throws Exception {
		config.fetch(10000, statuses::add);
		// Data that arrives while a listener is waiting is reported as SUCCESS but stays pending,
		// so get still misses it until activateFetched.
		storage.handleReceivedRemoteConfig(payload("{\"a\":\"remote\"}", "[]"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(FetchStatus.SUCCESS), statuses);
		assertNull("not active before activateFetched", config.get("a").asString());

		assertTrue(config.activateFetched());
		assertEquals("remote", config.get("a").asString());
		// A second activation has nothing pending and returns false.
		assertFalse("nothing left to activate", config.activateFetched());

		statuses.clear();
		// Once data has been activated, a new fetch reports ALREADY_FETCHED at once instead of
		// waiting.
		config.fetch(10000, statuses::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(FetchStatus.ALREADY_FETCHED), statuses);
	}

	@Test
	public void dataWithoutListenerIsActivatedPersistedAndTrackedPerCampaign() throws Exception {
		// With no fetch waiting, the data becomes active straight away, is persisted, and is
		// tracked once for each campaign that has a variant_id.
		storage.handleReceivedRemoteConfig(payload("{\"a\":\"remote\"}",
				"[{\"campaign_id\":\"c1\",\"variant_id\":\"v1\"},"
				+ "{\"campaign_id\":\"c2\",\"variant_id\":\"v2\",\"control_group\":\"g\"},"
				+ "{\"campaign_id\":\"c3\"}]"));

		assertEquals("remote", config.get("a").asString());
		assertEquals("the campaign without variant_id is skipped", 2, trackedEvents());
		// A new storage object reads back the persisted value.
		assertEquals("remote", new RemoteConfigStorage().externalInterface.get("a").asString());
	}

	@Test
	public void forceResetDropsActiveStoredAndDefaultValues() throws Exception {
		config.setDefaultsFromJsonString("{\"b\":\"local\"}");
		storage.handleReceivedRemoteConfig(payload("{\"a\":\"remote\"}", "[]"));

		// forceReset clears the active, stored and default values and makes the next fetch wait
		// again.
		config.forceReset();

		assertNull(config.get("a").asString());
		assertNull(config.get("b").asString());
		assertNull(new RemoteConfigStorage().externalInterface.get("a").asString());
		config.fetch(20, statuses::add);
		awaitStatus();
		assertEquals("the next fetch waits again", Collections.singletonList(FetchStatus.TIMEOUT_REACHED), statuses);
	}

	@Test
	public void optedOutUserFetchAndActivateAreIgnored() throws Exception {
		config.fetch(10000, statuses::add);
		storage.handleReceivedRemoteConfig(payload("{\"a\":\"remote\"}", "[{\"campaign_id\":\"c1\",\"variant_id\":\"v1\"}]"));
		shadowOf(Looper.getMainLooper()).idle();
		statuses.clear();

		// While the user is opted out, activation fails, values stay hidden, fetch reports nothing
		// and no event is tracked, but the pending data is kept.
		setOptedIn(false);
		assertFalse(config.activateFetched());
		assertNull(config.get("a").asString());
		config.fetch(10000, statuses::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no ALREADY_FETCHED while opted out", statuses.isEmpty());
		assertEquals(0, trackedEvents());

		setOptedIn(true);
		assertTrue("the fetched data stayed pending", config.activateFetched());
		// Activating after opting back in tracks the one campaign with a variant_id.
		assertEquals(1, trackedEvents());
	}
}
