/*
 * Searches guests by a term through /roomCharge/guests/{term} and stores each returned CSV line as
 * a Guest in the guest entity manager. Ids are counted locally instead of read from the response,
 * and before entities are saved, all stored guests are deleted and the counter goes back to 0.
 */
package si.quasara.androidpos.task;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Guest;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class SearchRoomsTask extends LoadEntitiesCsvTask<Guest> {

    /**
     * Local id source: getEntity increments it before use, so the first guest built after a reset
     * gets id 1.
     */
    private int entityId = 0;

    public SearchRoomsTask(Context context, String searchTerm, CsvTaskCallback callback) {
        // The search term is encoded as one path segment.
        super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/roomCharge/guests/" + Uri.encode(searchTerm)),
                callback,
                PosApplication.getInstance().getTransientStorageManager().getGuestEntityManager());
    }

    @Override
    protected Guest getEntity(CsvLine line) throws IOException {
        this.entityId++;

        // Columns 0 to 5 of the line map in order onto the Guest constructor arguments after the
        // id.
        return new Guest(this.entityId, line.get(0), line.get(1), line.get(2), line.get(3),
                line.get(4), line.get(5));
    }

    @Override
    protected void performBeforeEntitiesSaved() {
        // Deletes every stored guest, not only earlier search hits, then zeroes the counter so
        // numbering starts over.
        getEntityManager().deleteAll();
        entityId = 0;
    }

    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.searchingRooms);
    }

}
