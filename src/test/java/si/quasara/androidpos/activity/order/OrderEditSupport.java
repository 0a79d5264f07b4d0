package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertEquals;
import static si.quasara.androidpos.activity.order.OrderEditScreens.tap;

import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.MainActivity;
import si.quasara.androidpos.activity.PosActivity;
import si.quasara.androidpos.data.OrderLine;
import standin.backoffice.BackOfficeServer;

/**
 * The order editor as the app reaches it: signed in, the portrait POS screen, a new order through
 * the service point screen, lines through the catalog.
 */
abstract class OrderEditSupport extends PosTestSupport {

    protected PosActivity pos;

    /** Signs in and opens the portrait POS screen, as the home screen does after login. */
    protected PosActivity posScreen(String username, String password) {
        MainActivity main = startSignedIn(username, password);
        CatalogModePreference.getInstance().reset();
        pos = follow(main, PosActivity.class).get();
        return pos;
    }

    protected OrderActivity newOrder(String servicePoint) {
        return newOrder(pos, servicePoint);
    }

    /** A new order from the POS screen, its service point chosen. The catalog is asked for next. */
    static OrderActivity newOrder(PosActivity pos, String servicePoint) {
        pos.newOrder(null);
        OrderActivity order = follow(pos, OrderActivity.class).get();
        ServicePointActivity points = follow(order, ServicePointActivity.class).get();
        tap((GridView) points.findViewById(R.id.service_points_grid_view), servicePoint);
        returnResult(order, points);
        return order;
    }

    /** Taps the category, then the products, in the catalog the order screen opened, and finishes it. */
    protected static void addFromCatalog(OrderActivity order, String category, String... products) {
        CatalogActivity catalog = follow(order, CatalogActivity.class).get();
        tap(catalog, category);
        for (String product : products) {
            String before = lastLine(catalog);
            tap(catalog, product);
            // A stock-managed product is added only when the stock check has answered.
            waitUntil(() -> !lastLine(catalog).equals(before));
        }
        catalog.finish(null);
        returnResult(order, catalog);
    }

    /** The catalog's strip of the last added line: product and quantity. */
    protected static String lastLine(CatalogActivity catalog) {
        return ((TextView) catalog.findViewById(R.id.lo_quantity)).getText() + " x "
                + ((TextView) catalog.findViewById(R.id.lo_product_name)).getText();
    }

    /** A new order on the table with the products of the category, saved; returns its id. */
    protected long savedOrder(String servicePoint, String category, String... products) {
        OrderActivity order = newOrder(servicePoint);
        addFromCatalog(order, category, products);
        order.saveOrder(null);
        waitUntil(order::isFinishing);
        List<BackOfficeServer.OpenOrder> open = backOffice.getOpenOrders();
        return open.get(open.size() - 1).id();
    }

    /** Opens a saved order as the order list does, and waits until it is loaded. */
    protected OrderActivity openOrder(long orderId) {
        pos.startOrderActivity(orderId);
        OrderActivity order = follow(pos, OrderActivity.class).get();
        waitUntil(() -> !order.getListAdapter().isEmpty());
        return order;
    }

    protected static String total(OrderActivity order) {
        return ((TextView) order.findViewById(R.id.totalMoneyView)).getText().toString();
    }

    /**
     * The lines the order screen lists and does not show as deleted: "quantity x product [comment]";
     * none while the screen has no adapter yet.
     */
    protected static List<String> lines(ListAdapter adapter) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            OrderLine line = (OrderLine) adapter.getItem(i);
            if (!line.isDeleted()) {
                String comment = line.getComment() == null || line.getComment().isEmpty() ? "" : " [" + line.getComment() + "]";
                lines.add(line.getQuantityString() + " x " + line.getProduct().getName() + comment);
            }
        }
        return lines;
    }

    protected static List<String> lines(OrderActivity order) {
        return lines(order.getListAdapter());
    }

    /** The amounts the order screen's rows show. */
    protected static List<String> lineAmounts(OrderActivity order) {
        ListView list = order.getListView();
        OrderEditScreens.layOut(list);
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            amounts.add(((TextView) list.getChildAt(i).findViewById(R.id.order_line_amount)).getText().toString());
        }
        return amounts;
    }

    protected BackOfficeServer.OpenOrder openOrderInBackOffice(long id) {
        for (BackOfficeServer.OpenOrder order : backOffice.getOpenOrders()) {
            if (order.id() == id) {
                return order;
            }
        }
        throw new AssertionError("order " + id + " is not open");
    }

    /** The kitchen tickets the back office printed, in order. */
    protected List<String> kitchenTickets() {
        List<String> tickets = new ArrayList<>();
        for (BackOfficeServer.PrintJob job : backOffice.getPrintJobs()) {
            if (job.kind().equals("KITCHEN")) {
                tickets.add(job.text());
            }
        }
        return tickets;
    }

    protected void setPreference(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    /**
     * Restarts the back office with its seed changed by the replacements (text, replacement, ...),
     * before anything is loaded.
     */
    protected void seedWith(String... textsAndReplacements) throws Exception {
        Path seed = Files.createTempFile("seed", ".txt");
        String text = Files.readString(Path.of("stubs/backoffice/seed-data.txt"));
        for (int i = 0; i < textsAndReplacements.length; i += 2) {
            assertEquals(true, text.contains(textsAndReplacements[i]));
            text = text.replace(textsAndReplacements[i], textsAndReplacements[i + 1]);
        }
        Files.writeString(seed, text);
        backOffice.stop();
        System.setProperty("backoffice.seed", seed.toString());
        try {
            backOffice = BackOfficeServer.start(0);
        } finally {
            System.clearProperty("backoffice.seed");
            Files.delete(seed);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ADVANTIK_SERVICE_PORT", String.valueOf(backOffice.getPort())).commit();
    }
}
