/*
 * Shows every sales code in a grid and finishes as soon as one is tapped. The tapped item's id is
 * returned under RESULT_SALES_CODE_ID. The serializable extra that the caller passed under
 * POS_ORDER_ENTRY is sent back under RESULT_ORDER_POS_ENTRY, so the caller gets its entry back
 * together with the choice. The codes are loaded once in onCreate and not reloaded.
 */
package si.quasara.androidpos.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import si.quasara.android.commons.gui.PosGridAdapter;
import si.quasara.android.commons.gui.PosGridView;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.SalesCode;
import si.quasara.androidpos.data.db.SalesCodeEntityManager;

public class SalesCodeActivity extends Activity {

    public static final String RESULT_SALES_CODE_ID = "SalesCodeId";
    public static final String RESULT_ORDER_POS_ENTRY = "ServicePointOrderPosEntry";
    public static final String POS_ORDER_ENTRY = "posOrderEntry";
    /**
     * The entity manager is taken from the application when the activity object is created.
     */
    private final SalesCodeEntityManager salesCodeEntityManager = PosApplication.getInstance().getTransientStorageManager().getSalesCodeEntityManager();
    private PosGridView salesCodesGridView;

    public SalesCodeActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_codes);
        setTitle(R.string.selectSalesCode);

        List<SalesCode> salesCodeList = salesCodeEntityManager.findAll();

        salesCodesGridView = findViewById(R.id.sales_codes_grid_view);
        PosGridAdapter<SalesCode> salesCodesGridViewAdapter = getSalesCodesGridViewAdapter(salesCodeList);
        salesCodesGridView.setAdapter(salesCodesGridViewAdapter);
        salesCodesGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, final long id) {
                        // Uses the id the grid adapter reports for the tapped item, not its
                        // position.
                        finishWithResult(id);
                    }
                });
    }

    private void finishWithResult(final long id) {
        // send a new result
        Intent result = new Intent();
        result.putExtra(RESULT_SALES_CODE_ID, id);
        // If the caller passed no entry, the returned extra is null.
        result.putExtra(RESULT_ORDER_POS_ENTRY, getIntent().getSerializableExtra(POS_ORDER_ENTRY));
        // RESULT_OK together with finish ends the pick in one step; there is no confirmation.
        setResult(RESULT_OK, result);
        finish();
    }

    private PosGridAdapter<SalesCode> getSalesCodesGridViewAdapter(
            final List<SalesCode> salesCodes) {
        return new PosGridAdapter<SalesCode>(
                this) {
            @Override
            public List<SalesCode> fillList() {
                // Returns the list loaded in onCreate, so the grid shows exactly those codes.
                return salesCodes;
            }
        };
    }
}
