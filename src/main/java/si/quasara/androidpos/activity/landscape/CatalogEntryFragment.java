/*
 * Shows catalog products and catalog comments of one category in a grid and passes a tapped entry
 * to the hosting LandscapeOrderActivity. reloadList merges the entries from both storages, sorts
 * them and pushes them into the adapter. The adapter's own fillList yields an empty list, so the
 * grid's contents come from reloadList. A click resolves the tapped id against product storage
 * first and comment storage second.
 */
package si.quasara.androidpos.activity.landscape;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.gui.PosGridAdapter;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogEntry;
import si.quasara.androidpos.data.db.CatalogCommentStorage;
import si.quasara.androidpos.data.db.CatalogProductStorage;

public class CatalogEntryFragment extends PosItemsGridFragment<CatalogEntry> {

	private CatalogProductStorage catalogProductStorage = PosApplication.getInstance()
			.getTransientStorageManager().getCatalogProductStorage();

	private CatalogCommentStorage catalogCommentStorage = PosApplication.getInstance()
			.getTransientStorageManager().getCatalogCommentStorage();

	
	@Override
	public PosGridAdapter<CatalogEntry> produceGridAdapter() {
		return new CatalogEntryGridAdapter(getActivity());
	}

	
	@Override
	protected void onItemClickAction(long id) {
		// The cast means this fragment works only inside LandscapeOrderActivity; any other host
		// throws ClassCastException on the first click.
		LandscapeOrderActivity activity = (LandscapeOrderActivity) getActivity();
		
		// The id is looked up in the product storage, then in the comment storage, as reloadList
		// shows both. The activity then decides what to do from the entry's runtime type.
		CatalogEntry catalogEntry = catalogProductStorage.load(id);
		if (catalogEntry == null) {
			catalogEntry = catalogCommentStorage.load(id);
		}
		activity.onEntrySelected(catalogEntry);
	}
	

	public void reloadList(CatalogCategory parent) {
		// The storage result is copied into a new ArrayList so that addAll and sort below change
		// only this local list, not whatever findAll returned.
		List<CatalogEntry> entries = new ArrayList<CatalogEntry>(catalogProductStorage.findAll(parent));
		entries.addAll(catalogCommentStorage.findAll(parent));
		// Collections.sort uses CatalogEntry's natural order, so products and comments end up
		// interleaved rather than grouped by storage.
		Collections.sort(entries);
		
		getGridAdapter().reload(entries);
	}

	
	/**
	 * Starts with an empty list; reloadList later replaces its contents through reload.
	 */
	private class CatalogEntryGridAdapter extends PosGridAdapter<CatalogEntry> {

		public CatalogEntryGridAdapter(Context context) {
			super(context);
		}

		
		@Override
		public List<CatalogEntry> fillList() {
			return new ArrayList<CatalogEntry>();
		}
	}

	@Override
	protected int getGridViewId() {
		return R.id.catalog_entry_grid;
	}


	@Override
	protected int getLayoutResource() {
		return R.layout.catalog_entry_grid;
	}
}
