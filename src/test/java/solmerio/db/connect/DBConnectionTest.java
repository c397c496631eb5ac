/*
 * Checks DBConnection, GlobalSettings and TransferRepository against the test database that
 * StandinDatabase.open starts once for the class from the dbconf.cfg copied out of stubs/install.
 * All tests share one connection and the seed data, so the problem row 9 inserted by the
 * CallFunction test stays for the rest of the class run.
 */
package solmerio.db.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import solmerio.browser.Common.GlobalSettings;
import solmerio.db.action.TransferRepository;

/** The program's database access against the database stand-in, set up by stubs/install/dbconf.cfg. */
public class DBConnectionTest {
    private static DBConnection db;

    @BeforeClass
    public static void startDatabase() throws Exception {
        db = StandinDatabase.open();
    }

    @AfterClass
    public static void stopDatabase() {
        StandinDatabase.close();
    }

    @Test
    public void connectsWithTheSettingsOfDbconf() {
        assertTrue(db.isOpen());
        // These keys were filled when StandinDatabase.open constructed GlobalSettings, and must
        // equal md5Hash of the given words.
        assertEquals(GlobalSettings.md5Hash("test-read"), GlobalSettings.testRKey);
        assertEquals(GlobalSettings.md5Hash("pro-write"), GlobalSettings.proIKey);
    }

    @Test
    public void queriesSeedData() {
        assertEquals("11", db.queryOneWord("select count(*) from object_assembly"));
        // A query with no matching row gives DBConnection.EMPTY, not null.
        assertEquals(DBConnection.EMPTY, db.queryOneWord("select object from object_assembly where object_id='NONE0000'"));
        Vector rows = db.query(DBConnection.fill(DBConnection.COMPOSITION, "MODU0001"));
        assertEquals(3, rows.size());
        assertTrue(Integer.parseInt(db.queryOneWord(DBConnection.NEXT_TESTNUM)) > 0);
    }

    @Test
    public void callFunctionRunsStatementsAndReportsErrors() {
        String[] insert = {"insert into problem_description values (9, 'Bent pin')"};
        // CallFunction reports success as 0 and an SQL error as a non-zero result instead of
        // throwing.
        assertEquals(0, db.CallFunction(this, insert, "stored_functions.update_or_insert"));
        assertEquals("Bent pin", db.queryOneWord("select description from problem_description where problem_id=9"));
        String[] bad = {"insert into no_such_table values (1)"};
        assertNotEquals(0, db.CallFunction(this, bad, "stored_functions.update_or_insert"));
    }

    @Test
    public void transferRepositoryCountsContents() {
        ArrayList summaries = new TransferRepository().getObjectSummaries("OA.object_id like 'MODU%'");
        assertEquals(2, summaries.size());
        // Summaries come back in order, and the count text is singular for one object.
        assertTrue(summaries.get(0).toString().endsWith("Contains 3 objects"));
        assertTrue(summaries.get(1).toString().endsWith("Contains 1 object"));
    }

    @Test
    public void findsCentersAndActionTables() {
        assertEquals("GENEVA", GlobalSettings.findCenter("SENS0001"));
        assertEquals("GENEVA", GlobalSettings.findCenter("CABL0001"));
        assertEquals("LYON", GlobalSettings.findCenter("SENS0005"));
        assertEquals("IV_1_SEN_", GlobalSettings.findActionTableName("IV", "SEN", "S320"));
    }
}
