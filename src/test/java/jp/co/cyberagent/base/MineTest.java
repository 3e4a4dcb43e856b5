/*
 * Tests the logging plugin end to end: logs are built, stored in the local table, sent to the test
 * server, and removed once the server accepts them or answers with a client error. Tests check
 * what the server received through logsOf, reading nested fields with the dotted-path get, and
 * check what is left locally through rows. Automatic logs for app updates and activity start and
 * stop are polled for with waitForLogs, because the test holds no handle to await them. Before
 * each test the tables are emptied and both the package version and the stored version are set to
 * 1.0.
 */
package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.plugin.AmebaAuthInterface;
import jp.co.cyberagent.base.plugin.DekaAuthInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends BaseTestSupport {

    /** The logged-in user, as an app's own plugin gives it. */
    static class Login extends Plugin implements DekaAuthInterface, AmebaAuthInterface {
        @Override
        public String getLoginUserId() {
            // Fixed ids that the login and ad tests expect to see in what is sent.
            return "user1";
        }

        @Override
        public String getLoginAmebaId() {
            return "ameba1";
        }
    }

    /**
     * The log tables start empty, and the app is at version 1.0 and has already logged it, so no
     * update log runs unless a test asks.
     */
    @Before
    public void emptyTablesAndAppVersion() {
        LogTableTest.emptyTables(app);
        // The package version and the stored version must match; a test that sets the package to
        // 2.0 gets an update log from 1.0 to 2.0.
        setAppVersion("1.0");
        CabasePreferences.getInstance(app).setAppVersionName("1.0");
    }

    private void setAppVersion(String versionName) {
        // Changes Robolectric's package info in place, so the package manager reports the new
        // versionName.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    @Test
    public void actionLogIsStoredSentAndDeleted() {
        createBase(ParrotBase.create("app"), Mine.create("mine-action"));
        // Calling pageId twice adds both ids to the page.
        Either<Boolean, ApiException> sent = await(Mine.to().addActionLog()
                .actionType("tap").version("1").pageId("top").pageId("list").build().request());

        assertTrue(String.valueOf(sent.left()), sent.right());
        Map<String, Object> log = logsOf("mine-action", "tap").get(0);
        // The schema is action type and version joined by a slash: "tap" and "1" give "tap/1".
        assertEquals("tap/1", log.get("schema"));
        // Without a login plugin the id space holds only np.
        assertEquals(Collections.singletonList("np"), log.get("id_space"));
        // Page ids are joined with "|".
        assertEquals("top|list", get(log, "page.page_id"));
        assertEquals(ParrotBase.to().getDeviceId(), get(log, "client.device_id"));
        assertEquals(Boolean.TRUE, get(log, "user.active_user"));
        // Once the server accepts the log, its row is deleted.
        assertTrue(rows("mine-action").isEmpty());
    }

    @Test
    public void simpleLogNestsDottedKeysAndMakesTheSchema() {
        createBase(ParrotBase.create("app"), Mine.create("mine-simple"));
        // Dotted keys become nested maps; version is folded into the schema "open/2" and is not
        // sent as its own field.
        Either<Boolean, ApiException> sent = await(Mine.to().log()
                .param("action_type", "open").param("version", "2")
                .param("contents.screen.name", "top").build().request());

        assertTrue(String.valueOf(sent.left()), sent.right());
        Map<String, Object> log = logsOf("mine-simple", "open").get(0);
        assertEquals("open/2", log.get("schema"));
        assertFalse(log.containsKey("version"));
        assertEquals("top", get(log, "contents.screen.name"));
        assertEquals("mine-simple", log.get("mine_id"));
        assertEquals(ParrotBase.to().getDeviceId(), get(log, "client.device_id"));
    }

    @Test
    public void sysLogIsSentUnderTheSystemLogId() {
        createBase(ParrotBase.create("app"), Mine.create("mine-sys"));
        Either<Boolean, ApiException> sent = await(Mine.to().addSysLog().actionType("sys-boot")
                .applicationId("app").userToken("token1")
                .contents(Collections.<String, Object>singletonMap("step", "start")).build().request());

        assertTrue(String.valueOf(sent.left()), sent.right());
        // The sys log goes under this system log id and not under the app's mine id, as the last
        // assertion checks.
        Map<String, Object> log = logsOf("YOUR_STAGING_SYSLOG_MINE_ID", "sys-boot").get(0);
        assertEquals("info", log.get("level"));
        assertEquals("token1", log.get("user_token"));
        assertEquals(ParrotBase.to().getDeviceId(), log.get("device_id"));
        assertEquals("start", get(log, "contents.step"));
        assertTrue(logsOf("mine-sys", "sys-boot").isEmpty());
    }

    @Test
    public void automaticLogsForUpdateAndActivities() {
        // The package now reports 2.0 against the stored 1.0, so creating Base sends an update
        // log.
        setAppVersion("2.0");
        createBase(Mine.create("mine-auto"));
        Map<String, Object> update = waitForLogs("mine-auto", "update_application", 1).get(0);
        assertEquals("1.0", get(update, "contents.old_version"));
        assertEquals("2.0", get(update, "contents.new_version"));
        assertEquals(Boolean.FALSE, get(update, "user.active_user"));

        // Driving an activity through setup, pause and stop produces the launch and stop logs.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        waitForLogs("mine-auto", "launch_application", 1);
        double activeSeconds = (Double) get(waitForLogs("mine-auto", "stop_application", 1).get(0), "contents.active_time");
        // active_time is a whole, non-negative number of seconds.
        assertTrue(activeSeconds >= 0 && activeSeconds == Math.floor(activeSeconds));

        // The same version at the next start logs no update: the queued log behind it is sent alone.
        Base.destroy();
        // The stored version is now 2.0, so this start logs no update; queue().done() gives
        // nothing to await, hence the polling.
        createBase(Mine.create("mine-auto"));
        Mine.to().addActionLog().actionType("after_restart").build().queue().done();
        waitForLogs("mine-auto", "after_restart", 1);
        // Still only the one update log from the first start.
        assertEquals(1, logsOf("mine-auto", "update_application").size());
    }

    @Test
    public void loginAddsTheIdSpaceAndPageIdsAccumulate() {
        createBase(new Login(), Mine.create("mine-login"));
        // The empty page id is skipped, so the first log has "top" and not "top|".
        ActionLogBuilder builder = Mine.to().addActionLog().actionType("view").pageId("top").pageId("");
        await(builder.build().request());
        // The builder keeps its earlier page ids, so adding "more" gives "top|more".
        await(builder.pageId("more").build().request());

        List<Map<String, Object>> logs = logsOf("mine-login", "view");
        // With Login present, the as id space and as_user_id are added.
        assertEquals(Arrays.asList("np", "as"), logs.get(0).get("id_space"));
        assertEquals("user1", get(logs.get(0), "user.as_user_id"));
        assertEquals("top", get(logs.get(0), "page.page_id"));
        assertEquals("top|more", get(logs.get(1), "page.page_id"));
    }

    @Test
    public void serverErrorRejectsAndKeepsTheRowClientErrorResolvesAndDropsIt() {
        createBase(Mine.create("mine-errors"));
        Either<Boolean, ApiException> server = await(Mine.to().addActionLog()
                .mineId("error-503").actionType("x").build().request());
        // The server answers 503 for this mine id; the request fails with that status and the row
        // stays in the table.
        assertEquals(503, server.left().getStatus());
        assertEquals(1, rows("error-503").size());
        // Clears the kept row before the client-error case.
        LogTableTest.emptyTables(app);

        Either<Boolean, ApiException> client = await(Mine.to().addActionLog()
                .mineId("error-400").actionType("x").build().request());
        // A 400 still resolves to true, and the row is dropped.
        assertTrue(String.valueOf(client.left()), client.right());
        assertTrue(rows("error-400").isEmpty());
    }

    @Test
    public void emptyTableSendsNothing() {
        createBase(Mine.create("mine-empty"));
        Either<Boolean, ApiException> sent = await(Mine.to().addActionLog().build().requestAll());
        // With nothing stored, requestAll resolves to true.
        assertTrue(String.valueOf(sent.left()), sent.right());
    }

    private List<ActionLog> rows(String mineId) {
        List<ActionLog> rows = new ArrayList<>();
        // -1 is passed here to read the rows without a cap; they are then filtered by mine id.
        for (Object row : new MineLogTable(app).findLimit(-1)) {
            if (mineId.equals(((ActionLog) row).mine_id)) {
                rows.add((ActionLog) row);
            }
        }
        return rows;
    }

    /** The logs the server took under the mine id with the action type. */
    public static List<Map<String, Object>> logsOf(String mineId, String actionType) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> log : SERVER.logs(mineId)) {
            if (actionType.equals(log.get("action_type"))) {
                found.add(log);
            }
        }
        return found;
    }

    private static List<Map<String, Object>> waitForLogs(final String mineId, final String actionType, final int count) {
        waitUntil("timed out waiting for " + actionType, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // At least, not exactly, so logs beyond the count do not stall the wait.
                return logsOf(mineId, actionType).size() >= count;
            }
        });
        return logsOf(mineId, actionType);
    }

    /** The value at a dotted path of nested maps. */
    @SuppressWarnings("unchecked")
    public static Object get(Map<String, Object> map, String path) {
        Object value = map;
        // The path is split on literal dots; "contents.screen.name" walks contents, then screen,
        // then name, and a missing key yields null from that point on.
        for (String key : path.split("\\.")) {
            value = value == null ? null : ((Map<String, Object>) value).get(key);
        }
        return value;
    }
}
