package si.quasara.androidpos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import si.quasara.androidpos.activity.LoginActivity;
import si.quasara.androidpos.activity.MainActivity;
import si.quasara.androidpos.activity.PosActivity;
import si.quasara.androidpos.activity.order.OrderActivity;

/**
 * The start of the app, not a test: Robolectric stands in for the device. PosApplication and
 * MainActivity start against the back-office stand-in, the entities load, the seed user signs in,
 * the POS screen opens and then the first open order. The texts of each screen are printed and a
 * screenshot of each is written to target/start/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends PosTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity main = startWithEntities();
        show(main, "main");

        main.login(null);
        LoginActivity login = follow(main, LoginActivity.class).get();
        LoginScreen.signIn(login, System.getProperty("user", "ana"), System.getProperty("password", "1234"));
        returnResult(main, login);

        PosActivity pos = follow(main, PosActivity.class).get();
        ListView orders = pos.findViewById(android.R.id.list);
        waitUntil(() -> orders.getAdapter() != null);
        show(pos, "pos");

        if (orders.getCount() > 0) {
            orders.performItemClick(orders.getChildAt(0), 0, orders.getItemIdAtPosition(0));
            OrderActivity order = follow(pos, OrderActivity.class).get();
            waitUntil(() -> order.getListAdapter() != null && order.getListAdapter().getCount() > 0);
            show(order, "order");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Views.visibleTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
