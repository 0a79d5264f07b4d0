/*
 * Downloads the course list as CSV and rebuilds the local course store, where each course's number
 * also serves as its id.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Course;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadCoursesTask extends LoadEntitiesCsvTask<Course> {
	public LoadCoursesTask(Context context, CsvTaskCallback callback) {
		super(context, 
			new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/courses"), 
			callback, 
			PosApplication.getInstance().getTransientStorageManager().getCourseEntityManager()
		);
	}

	protected Course getEntity(CsvLine line) throws IOException {
		// number;name (the number also serves as id)
		Integer number = Integer.parseInt(line.get(0));
		String name = line.get(1);
		
		// Number 3 yields id 3L and number 3, so two lines with the same number produce the same
		// id.
		return new Course(Long.valueOf(number), name, number);
	}

	protected void performBeforeEntitiesSaved() {
		getEntityManager().deleteAll();
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingCourses);
	}
}
