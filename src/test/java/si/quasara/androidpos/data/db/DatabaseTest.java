package si.quasara.androidpos.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.data.Entity;
import si.quasara.android.commons.datetime.DateTimeInterval;
import si.quasara.android.commons.datetime.Timestamp;
import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.data.Comment;
import si.quasara.androidpos.data.Customer;

/**
 * B1's storage: what the loaders save is read back from SQLite by new managers, as after a
 * restart of the app, and a schema upgrade recreates the tables.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends PosTestSupport {

    /** The caches agree with the tables: fresh managers read the same entities back. */
    @Test
    public void loadedEntitiesAreReadBackFromTheTables() {
        startWithEntities();
        TransientStorageManager loaded = app.getTransientStorageManager();
        List<List<? extends Entity>> before = everything(loaded);
        String productName = loaded.getCatalogProductStorage().load(122L).getName();

        loaded.flush();
        TransientStorageManager reread = app.getTransientStorageManager();

        assertNotSame(loaded, reread);
        assertEquals(ids(before), ids(everything(reread)));
        assertEquals(productName, reread.getCatalogProductStorage().load(122L).getName());
        assertEquals("EUR", reread.getSettingsEntityManager().getSettings().getCurrencyCode());
        // the catalog shortcuts are kept in memory only
        assertTrue(reread.getCatalogShortcutsStorage().findAllAndroid().isEmpty());
    }

    /** F7, F9: products are found by name or button text without carons, customers by name. */
    @Test
    public void productsAndCustomersAreSearched() {
        startWithEntities();
        TransientStorageManager storage = app.getTransientStorageManager();

        List<String> found = new ArrayList<>();
        for (CatalogProduct product : storage.getCatalogProductStorage().search("caj")) {
            found.add(product.getName());
        }
        assertEquals(List.of("Čaj"), found);
        assertEquals("Kava z mlekom", storage.getCatalogProductStorage().search("mleko").get(0).getName());

        List<Customer> customers = storage.getCustomerEntityManager().search("lipa");
        assertEquals(1, customers.size());
        assertEquals("SI11111111", customers.get(0).getVatNumber());
    }

    /** An upgrade of the schema drops the tables and creates them empty. */
    @Test
    public void upgradeRecreatesTheTables() {
        startWithEntities();
        AndroidPosDatabaseHelper helper = AndroidPosDatabaseHelper.getInstance(app);
        SQLiteDatabase database = helper.getWritableDatabase();

        helper.onUpgrade(database, AndroidPosDatabaseHelper.getDatabaseVersion() - 1, AndroidPosDatabaseHelper.getDatabaseVersion());
        app.getTransientStorageManager().flush();

        TransientStorageManager storage = app.getTransientStorageManager();
        assertTrue(storage.getUserEntityManager().findAll().isEmpty());
        assertTrue(storage.getCatalogProductStorage().findAll().isEmpty());
        assertFalse(database.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"catalog_products"}).getCount() == 0);
    }

    /** A time interval with only its start, or only its end, selects the rows after or before it. */
    @Test
    public void openIntervalsSelectTheRowsOnTheirSide() {
        startWithEntities();
        var comments = new CommentEntityManager(AndroidPosDatabaseHelper.getInstance(app)) {
            List<Long> ids(Timestamp from, Timestamp to) {
                List<Long> ids = new ArrayList<>();
                for (Comment comment : searchByQuery(sqlDateTimeIntervalCondition(COLUMN_ID, "", new DateTimeInterval(from, to)))) {
                    ids.add(comment.getId());
                }
                return ids;
            }
        };

        // the ids 1 to 3 of the comments stand in for the times
        assertEquals(List.of(2L, 3L), comments.ids(new Timestamp(1), null));
        assertEquals(List.of(1L, 2L), comments.ids(null, new Timestamp(3)));
    }

    private static List<List<? extends Entity>> everything(TransientStorageManager storage) {
        return List.of(storage.getUserEntityManager().findAll(), storage.getCommentEntityManager().findAll(),
                storage.getServicePointEntityManager().findAll(), storage.getCustomerEntityManager().findAll(),
                storage.getCatalogCategoryStorage().findAll(), storage.getCatalogProductStorage().findAll(),
                storage.getCatalogCommentStorage().findAll(), storage.getPaymentMethodEntityManager().findAll(),
                storage.getSalesCodeEntityManager().findAll(), storage.getCourseEntityManager().findAll());
    }

    private static List<List<Long>> ids(List<List<? extends Entity>> entities) {
        List<List<Long>> ids = new ArrayList<>();
        for (List<? extends Entity> kind : entities) {
            List<Long> kindIds = new ArrayList<>();
            for (Entity entity : kind) {
                kindIds.add(entity.getId());
            }
            kindIds.sort(null);
            assertFalse(kindIds.isEmpty());
            ids.add(kindIds);
        }
        return ids;
    }
}
