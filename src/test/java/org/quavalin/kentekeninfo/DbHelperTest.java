/*
 * Checks that opening DbHandler on a gegevens.db left by an older schema migrates it. Each test
 * writes the old file directly with SQLiteDatabase, at version 9 or 11, then opens DbHandler and
 * reads the result through its history and favourite queries. One case starts from the legacy
 * gegevens table that holds only plates; the other starts from a table_kenteken that lacks the
 * merk, model and soort columns. Both end by writing and reading those new columns, and the first
 * also checks that the old table is gone and that a second open keeps the migrated rows.
 */
package org.quavalin.kentekeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavalin.kentekeninfo.database.DbHandler;
import org.quavalin.kentekeninfo.model.Kenteken;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: DbHelper migrates a database file made by an older app version when DbHandler opens it. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes gegevens.db at the given version, as an older app left it. */
    private File oldDatabase(int version, Consumer<SQLiteDatabase> schema) {
        // getDatabasePath points into the app's databases directory, which may not exist yet in a
        // fresh test environment, hence the mkdirs.
        File file = context.getDatabasePath("gegevens.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        schema.accept(db);
        // SQLite's user_version is the number an open helper compares with its own version to
        // choose which upgrade steps to run.
        db.setVersion(version);
        // Closed here so that DbHandler opens the file with no other connection still holding it.
        db.close();
        return file;
    }

    private static List<String> tables(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Lists user tables only, leaving out SQLite's internal tables and the android_metadata
        // table that Android adds itself; the read-only open keeps the check from changing the
        // file.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null)) {
            List<String> names = new ArrayList<>();
            while (cursor.moveToNext()) names.add(cursor.getString(0));
            return names;
        } finally {
            db.close();
        }
    }

    /** Sets merk, model and soort on the row and reads them back from the history. */
    private static void assertNewColumnsUsable(DbHandler handler, Kenteken kenteken) {
        long id = kenteken.getId();
        // Expecting 1 from each setter shows that the update reached exactly this one row, which
        // needs the new column to exist.
        assertEquals(1, handler.setMerk(id, "Volkswagen"));
        assertEquals(1, handler.setModel(id, "Golf"));
        assertEquals(1, handler.setSoort(id, "auto"));
        // Finds the row again by id rather than by position, since the history order can differ
        // from the order of the list passed in.
        Kenteken read = handler.getGeschiedenis().stream().filter(k -> k.getId() == id).findFirst().get();
        assertEquals("Volkswagen", read.getMerk());
        assertEquals("Golf", read.getModel());
        assertEquals("auto", read.getSoort());
        // The plate itself must come through the three updates unchanged.
        assertEquals(kenteken.getKenteken(), read.getKenteken());
    }

    @Test
    public void legacyGegevensTableIsMigratedWithItsPlates() {
        // Version 9 schema with only _id and kenteken, and three plates inserted in the order
        // AB12CD, AB34EF, AB56GH.
        File file = oldDatabase(9, db -> {
            db.execSQL("CREATE TABLE gegevens (_id integer primary key autoincrement, kenteken text)");
            for (String plate : new String[] {"AB12CD", "AB34EF", "AB56GH"}) {
                db.execSQL("INSERT INTO gegevens (kenteken) VALUES (?)", new Object[] {plate});
            }
        });
        // Taken after the old file is written; the legacy rows have no timestamp of their own, so
        // each migrated row must get one at or after this moment.
        long before = System.currentTimeMillis();

        DbHandler handler = new DbHandler(context);
        List<Kenteken> history = handler.getGeschiedenis();

        // The insert order comes back reversed, so after migration the history lists the last
        // inserted plate first.
        assertEquals(List.of("AB56GH", "AB34EF", "AB12CD"), history.stream().map(Kenteken::getKenteken).toList());
        for (Kenteken kenteken : history) {
            assertFalse(kenteken.isFavoriet());
            assertTrue(kenteken.getTimestamp() >= before);
            assertNull(kenteken.getMerk());
        }
        // Index 2 is AB12CD, the first plate inserted, and its formatted plate splits into three
        // pairs.
        assertEquals("AB-12-CD", history.get(2).getKentekenplaat());
        assertTrue(handler.getFavorieten().isEmpty());
        assertNewColumnsUsable(handler, history.get(0));
        // Only table_kenteken remains, so the legacy gegevens table is dropped once its plates are
        // copied.
        assertEquals(List.of("table_kenteken"), tables(file));

        // Migrated once: a new plate joins the history, the old ones stay.
        handler.addKenteken("AB123X");
        // A fresh DbHandler reads the file that is now current and must see all four plates, the
        // new one first, with the old ones neither lost nor doubled.
        assertEquals(List.of("AB123X", "AB56GH", "AB34EF", "AB12CD"),
                new DbHandler(context).getGeschiedenis().stream().map(Kenteken::getKenteken).toList());
    }

    @Test
    public void tableWithoutMerkModelSoortGetsThem() {
        // Version 11 schema: the current table and column names without merk, model and soort,
        // holding one favourite row with JSON data and one plain row with null data.
        oldDatabase(11, db -> {
            db.execSQL("CREATE TABLE table_kenteken (table_kentekenid integer primary key autoincrement,"
                    + " table_kentekenplaat text, table_kentekenfavoriet integer,"
                    + " table_kentekentimestamp integer, table_kentekendata text)");
            db.execSQL("INSERT INTO table_kenteken (table_kentekenplaat, table_kentekenfavoriet,"
                    + " table_kentekentimestamp, table_kentekendata) VALUES ('AB12CD', 1, 1000, '{\"oud\":1}')");
            db.execSQL("INSERT INTO table_kenteken (table_kentekenplaat, table_kentekenfavoriet,"
                    + " table_kentekentimestamp, table_kentekendata) VALUES ('AB34EF', 0, 2000, NULL)");
        });

        DbHandler handler = new DbHandler(context);
        List<Kenteken> history = handler.getGeschiedenis();

        // AB34EF, inserted second with timestamp 2000, comes before AB12CD with timestamp 1000.
        assertEquals(List.of("AB34EF", "AB12CD"), history.stream().map(Kenteken::getKenteken).toList());
        Kenteken favoriet = history.get(1);
        assertTrue(favoriet.isFavoriet());
        // Existing timestamps and favourite marks are kept, unlike the legacy case, where
        // timestamps are set during migration.
        assertEquals(1000, favoriet.getTimestamp());
        assertEquals(List.of("AB12CD"), handler.getFavorieten().stream().map(Kenteken::getKenteken).toList());
        // The stored JSON of the old API is cleared on the way.
        assertNull(handler.getData(favoriet.getId()));
        // Both rows, the favourite and the plain one, must accept values in the added columns.
        assertNewColumnsUsable(handler, favoriet);
        assertNewColumnsUsable(handler, history.get(0));
    }
}
