/*
 * Tests the SQLite tables that hold logs before they are sent: inserting, finding with a limit and
 * deleting through AsyncDao, reading every ActionLog column back, and falling back to empty values
 * when stored JSON is broken. emptyTables runs before each test because the database outlives a
 * single test, and MineTest calls the static form too.
 */
package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async2.AsyncDao;
import jp.co.cyberagent.base.dto.mine.ActionLog;
import jp.co.cyberagent.base.dto.mine.MapMineLog;
import jp.co.cyberagent.base.dto.mine.SysLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTableTest extends BaseTestSupport {

    /** The log database lives as long as the process, so each test starts by emptying its tables. */
    public static void emptyTables(Context context) {
        SQLiteDatabase db = CabaseDatabaseHelper.getInstance(context).getWritableDatabase();
        for (String table : new String[]{"mine_logs", "sys_logs", "simple_mine_log"}) {
            // A null where clause deletes every row in the table.
            db.delete(table, null, null);
        }
    }

    @Before
    public void emptyTables() {
        // Delegates to the static form with the test application as context.
        emptyTables(app);
    }

    @Test
    public void asyncDaoInsertsFindsWithALimitAndDeletes() {
        AsyncDao<SysLog> dao = new AsyncDao<>(new SysLogTable(app));
        List<Long> ids = new ArrayList<>();
        SysLog log = null;
        for (String action : new String[]{"a", "b", "c"}) {
            log = new SysLog();
            log.action_type = action;
            log.contents = Collections.<String, Object>singletonMap("step", action);
            // A successful insert yields the new row id.
            ids.add(await(dao.insert(log)).right());
        }
        // The insert writes the row id back onto the object, so log, the last one inserted, holds
        // the third id.
        assertEquals(ids.get(2).longValue(), log.getId());
        Either<Long, ApiException> again = await(dao.insert(log));
        // Inserting an object that already carries a row id fails with DB_INSERTION_FAILED.
        assertEquals(ApiErrorCode.Code.DB_INSERTION_FAILED, again.left().getCode());

        // The limit caps the result at two of the three rows.
        assertEquals(2, await(dao.find(2)).right().size());
        assertTrue(await(dao.delete(ids.get(0))).right());
        List<String> left = new ArrayList<>();
        for (SysLog row : await(dao.find(10)).right()) {
            left.add(row.getId() + ":" + row.action_type + ":" + row.contents.get("step"));
        }
        // After the first row is deleted, the rest come back in insertion order as id:action:step,
        // for example "5:b:b" and "6:c:c" if the ids were 4, 5 and 6.
        assertEquals(Arrays.asList(ids.get(1) + ":b:b", ids.get(2) + ":c:c"), left);
    }

    @Test
    public void actionLogColumnsReadBack() {
        MineLogTable table = new MineLogTable(app);
        ActionLog log = new ActionLog();
        log.mine_id = "m1";
        log.id_space = new String[]{"np"};
        log.client.device_id = "d1";
        log.user.active_user = false;
        log.page.categories = Arrays.asList("top news", "sale");
        log.page.page_id = "top|list";
        log.contents = Collections.<String, Object>singletonMap("screen", "top");
        table.insert(log);

        ActionLog read = (ActionLog) table.findLimit(1).get(0);
        assertEquals("m1", read.mine_id);
        assertEquals(Arrays.asList("np"), Arrays.asList(read.id_space));
        assertEquals("d1", read.client.device_id);
        assertFalse(read.user.active_user);
        // A field that was never set reads back as null.
        assertNull(read.user.attribute);
        // Category values with spaces and a page id with "|" both read back unchanged.
        assertEquals(Arrays.asList("top news", "sale"), read.page.categories);
        assertEquals("top|list", read.page.page_id);
        assertEquals("top", read.contents.get("screen"));

        ActionLog noPage = new ActionLog();
        table.insert(noPage);
        // The second row has no page data, and its page reads back as null instead of an empty
        // object.
        assertNull(((ActionLog) table.findLimit(2).get(1)).page);
    }

    @Test
    public void brokenJsonColumnsReadAsDefaults() {
        SQLiteDatabase db = CabaseDatabaseHelper.getInstance(app).getWritableDatabase();
        // Raw SQL skips the table classes so that truncated JSON can be stored in the columns they
        // would normally write.
        db.execSQL("INSERT INTO mine_logs(mine_id, user_as_user_id, id_space, page_categories, page_page_id, contents)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{"m1", "u1", "[np", "[\"a\"", "", "{\"x\":"});
        db.execSQL("INSERT INTO sys_logs(mine_id, contents) VALUES (?, ?)", new Object[]{"m1", "{"});
        db.execSQL("INSERT INTO simple_mine_log(map) VALUES (?)", new Object[]{"[1, 2"});

        ActionLog action = (ActionLog) new MineLogTable(app).findLimit(1).get(0);
        // The broken id_space still reads back as np, and because user_as_user_id holds a value
        // the list also holds as.
        assertEquals(Arrays.asList("np", "as"), Arrays.asList(action.id_space));
        // Unreadable list and map columns read back as empty collections instead of failing the
        // whole row.
        assertEquals(Collections.emptyList(), action.page.categories);
        assertEquals(Collections.emptyMap(), action.contents);
        assertEquals(Collections.emptyMap(), new SysLogTable(app).findLimit(1).get(0).contents);
        MapMineLog simple = new MapMineLogTable(app).findLimit(1).get(0);
        assertEquals(Collections.emptyMap(), simple.map);
    }
}
