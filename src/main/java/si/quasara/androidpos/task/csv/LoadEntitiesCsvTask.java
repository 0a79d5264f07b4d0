/*
 * Extends the CSV task so that, still on the background thread, each returned line is turned into
 * an entity and the whole batch is saved through an EntityManager before the UI-thread callbacks
 * run.
 */
package si.quasara.androidpos.task.csv;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.data.Entity;
import si.quasara.android.commons.db.EntityManager;

public abstract class LoadEntitiesCsvTask<T extends Entity> extends CsvTask {

    private EntityManager<T> entityManager;

    protected LoadEntitiesCsvTask(Context context, CsvRequest request,
                                  CsvTaskCallback callback, EntityManager<T> entityManager) {
        super(context, request, callback);
        this.entityManager = entityManager;
    }

    protected EntityManager<T> getEntityManager() {
        return entityManager;
    }

    @Override
    protected CsvResponse doInBackground(Void... params) {
        // This runs even when the response holds an error; it then usually has no lines, so an
        // empty list is saved.
        CsvResponse response = super.doInBackground(params);
        try {
            List<T> entities = new ArrayList<T>();
            for (CsvLine line : response.getCsvLines()) {
                // An IOException from any getEntity call abandons the whole batch. Nothing is
                // saved, and the stored exception makes hasError report true.
                entities.add(getEntity(line));
            }

            // This hook runs after every line has been converted and before the save.
            performBeforeEntitiesSaved();

            this.entityManager.saveAll(entities);
        } catch (IOException e) {
            response.setException(e);
        }

        return response;
    }

    protected abstract T getEntity(CsvLine line) throws IOException;

    protected abstract void performBeforeEntitiesSaved();
}
