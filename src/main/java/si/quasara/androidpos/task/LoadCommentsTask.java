/*
 * Downloads the plain comment list as CSV and rebuilds the local comment store from it; each line
 * holds only an id and the comment text.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Comment;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadCommentsTask extends LoadEntitiesCsvTask<Comment> {
	public LoadCommentsTask(Context context, CsvTaskCallback callback) {
		super(context,
			new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/comments"),
			callback,
			PosApplication.getInstance().getTransientStorageManager().getCommentEntityManager()
		);
	}

	protected Comment getEntity(CsvLine line) throws IOException {
		// id;comment
		long id = Long.parseLong(line.get(0));
		// The comment text is passed to the constructor as the name argument, and any columns
		// after the second are ignored.
		String name = line.get(1);

		return new Comment(id, name);
	}

	protected void performBeforeEntitiesSaved() {
		// Clears the store behind getCommentEntityManager, which is separate from the catalog
		// comment store.
		getEntityManager().deleteAll();
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingComments);
	}
}
