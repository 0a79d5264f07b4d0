/*
 * Downloads the service points as CSV and replaces the stored ones. Each row becomes a
 * ServicePoint with name, count, display colour, sort order, external id, owning user id and
 * active flag. A missing colour falls back to grey.
 */
package si.quasara.androidpos.task;

import android.content.Context;
import android.graphics.Color;

import java.io.IOException;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.ServicePoint;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadServicePointsTask extends LoadEntitiesCsvTask<ServicePoint> {
	/**
	 * Fallback colour used when a row leaves column 3 empty. It is unboxed into the int
	 * displayColor.
	 */
	private static final Integer DEFAULT_DISPLAY_COLOR = Color.GRAY;
	
	public LoadServicePointsTask(Context context, CsvTaskCallback callback) {
		super(
				context,
				new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()+"/servicepoints"), 
				callback, 
				PosApplication.getInstance().getTransientStorageManager().getServicePointEntityManager()
			 );
	}
	
	@Override
	protected ServicePoint getEntity(CsvLine line) throws IOException {
		long id = Long.parseLong(line.get(0));
		String name = line.get(1);
		int count = Integer.parseInt(line.get(2));
		// The colour is a decimal Android color int. Opaque colours have the alpha byte set, so
		// they arrive as negative numbers, which Integer.parseInt accepts.
		int displayColor = line.get(3).length() == 0 ? DEFAULT_DISPLAY_COLOR : 
							Integer.parseInt(line.get(3));
		int sortOrder = Integer.parseInt(line.get(4));
		String externalId = line.get(5);
		// The user id has no empty check here, so every row must carry one or the parse throws.
		long userId = Long.parseLong(line.get(6));
		boolean active = Boolean.parseBoolean(line.get(7));
		return new ServicePoint(id, name, count, displayColor, sortOrder, externalId, userId, active);
	}
	
	@Override
	protected void performBeforeEntitiesSaved() {
		// Empties the service-point manager, so only points the server sends remain.
		getEntityManager().deleteAll();
	}

	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingServicePoints);
	}
}
