package rxaa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kotlin.Unit;
import rxaa.df.df;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlSessionTest {

    public static class Place {
        public double lat;
        public String name = "";
    }

    public static class Note {
        @PrimaryKey
        public long id;
        @SqlIndex
        public String owner = "";
        public long time;
        public String text = "";
        @SqlJSON
        public ArrayList<String> tags = new ArrayList<>();
        @SqlJSON
        public Place place = new Place();

        public Note() {
        }

        Note(String owner, long time, String text, String... tags) {
            this.owner = owner;
            this.time = time;
            this.text = text;
            this.tags.addAll(Arrays.asList(tags));
        }
    }

    private SqlSession<Note> notes() {
        return new SqlSession<>(Note.class, "test.db");
    }

    @Before
    public void setUp() {
        df.init(RuntimeEnvironment.getApplication());
        SqlSession.closeAll();
        RuntimeEnvironment.getApplication().deleteDatabase("test.db");
    }

    @Test
    public void rowsGoInAndComeBackByTheirWhereClause() {
        Note a = new Note("ann", 3, "first", "red");
        a.place.lat = 31.5;
        a.place.name = "office";
        notes().insert(a);
        long firstId = notes().getLastInsertId();
        notes().insert(new Note("ann", 9, "second", "red", "blue"));
        notes().insert(new Note("bob", 12, "other"));
        assertTrue(notes().getLastInsertId() > firstId);

        // owner = 'ann' AND time > 5
        ArrayList<Note> found = notes().where((op, row) -> {
            op.eq(row.owner, "ann");
            op.gr(row.time, 5L);
            return Unit.INSTANCE;
        }).toArray();
        assertEquals(1, found.size());
        assertEquals("second", found.get(0).text);
        assertEquals(Arrays.asList("red", "blue"), found.get(0).tags);

        // the JSON field comes back as an object
        Note one = notes().where((op, row) -> {
            op.eq(row.id, firstId);
            return Unit.INSTANCE;
        }).toOne();
        assertEquals("office", one.place.name);
        assertEquals(31.5, one.place.lat, 0.0);

        // a value with SQL in it is only a value
        assertEquals(0L, notes().where((op, row) -> {
            op.eq(row.owner, "ann' OR '1'='1");
            return Unit.INSTANCE;
        }).count());

        // update by key, then a column update with a where clause, then delete
        one.text = "changed";
        notes().update(one);
        notes().where((op, row) -> {
            op.eq(row.owner, "bob");
            return Unit.INSTANCE;
        }).update((u, row) -> {
            u.set(row.text, "seen");
            return Unit.INSTANCE;
        });
        ArrayList<Note> all = notes().order((o, row) -> {
            o.getDesc(row.time);
            return Unit.INSTANCE;
        }).toArray();
        assertEquals(Arrays.asList("seen", "second", "changed"),
                Arrays.asList(all.get(0).text, all.get(1).text, all.get(2).text));

        assertEquals(2, notes().where((op, row) -> {
            op.eq(row.owner, "ann");
            return Unit.INSTANCE;
        }).delete());
        assertEquals(1L, notes().count());
        assertNull(notes().where((op, row) -> {
            op.le(row.time, 3L);
            return Unit.INSTANCE;
        }).toOne());
    }

    @Test(expected = android.database.sqlite.SQLiteConstraintException.class)
    public void aTakenKeyIsRefused() {
        Note n = new Note("ann", 1, "x");
        n.id = 7;
        notes().insert(n);
        notes().insert(n);
    }
}
