/*
 * Warning dialog saying that an order contains a deleted product; pressing its button finishes the
 * activity passed in, closing that screen.
 */
package si.quasara.androidpos.gui;

import android.app.Activity;
import android.content.DialogInterface;

import si.quasara.androidpos.R;

public class ProductDeletedDialog extends OkDialogImpl {

	public ProductDeletedDialog(final Activity activity) {
		super(R.string.warning, R.string.order_contains_deleted_product, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
	}
}
