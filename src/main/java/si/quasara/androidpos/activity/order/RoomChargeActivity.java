/*
 * Lets the user run a room search for a typed query and pick a guest from the result, with GuestId
 * named as the result key for the searchable-list base. A search starts a SearchRoomsTask. When it
 * completes, the guest list is reloaded from the guest entity manager and the base list is
 * refreshed; when it fails, a toast shows the error. The searching flag keeps a second search from
 * starting while one runs, and onStop cancels the task.
 */
package si.quasara.androidpos.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Guest;
import si.quasara.androidpos.task.SearchRoomsTask;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class RoomChargeActivity extends MySearchableListActivity<Guest> {

    private SearchRoomsTask searchRoomsTask;
    /**
     * Guests last loaded after a completed search; empty until the first search finishes.
     */
    private List<Guest> entities = new ArrayList<Guest>();
    private boolean searching;

    public RoomChargeActivity() {
    }

    @Override
    protected String getResultKeyId() {
        return "GuestId";
    }

    @Override
    protected ArrayAdapter<Guest> getMyArrayAdapter() {
        // The adapter starts with whatever guests are loaded when it is created.
        return new MyArrayAdapter(this, R.layout.search_rooms_row,
                android.R.id.text1, searchData(""));
    }

    @Override
    protected List<Guest> searchData(String searchTerm) {
        // The term is ignored; the list is filtered by the asynchronous search, not here.
        return entities;
    }

    @Override
    protected void doSearch(String query) {
        // do nothing, as we handle search request in a custom way, asynchronously
    }

    @Override
    protected void searchTriggered(String query) {
        // An empty query, or a query typed while a search is running, is dropped.
        if (!searching && query.length() > 0) {
            searching = true;
            searchRoomsTask = new SearchRoomsTask(this, query, new CsvTaskCallback() {

                @Override
                public void onTaskComplete(CsvResponse response) {
                    searching = false;
                    // Guests are reloaded only after completion, since the task's results are read
                    // from the guest entity manager.
                    refreshGuests();
                }

                @Override
                public void onTaskFailed(CsvResponse response) {
                    // The flag is cleared here too, so a new search can start after a failure.
                    searching = false;
                    Toast.makeText(RoomChargeActivity.this,
                            response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
            searchRoomsTask.execute();
        }
    }

    @Override
    protected void onStop() {
        if (searchRoomsTask != null) {
            // Cancels a pending search when the activity is no longer visible.
            searchRoomsTask.cancel(true);
        }
        super.onStop();
    }

    private void refreshGuests() {
        entities = PosApplication.getInstance().getTransientStorageManager()
                .getGuestEntityManager().findAll();
        // Passes an empty term, since searchData ignores it anyway.
        refreshSearchList("");
    }

    private class MyArrayAdapter extends ArrayAdapter<Guest> {

        public MyArrayAdapter(Context context, int resource,
                              int textViewResourceId, List<Guest> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View customView = convertView;
            // Inflates only when no recycled row is available; a recycled row just gets new texts.
            if (customView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customView = inflater.inflate(R.layout.search_rooms_row, null);
            }
            Guest entry = getItem(position);
            TextView guestName = customView
                    .findViewById(R.id.search_row_guest_name);
            guestName.setText(entry.getName());

            TextView guestRoom = customView
                    .findViewById(R.id.search_row_room_number);
            guestRoom.setText(entry.getRoomNumber());

            return customView;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the guest's id rather than the list position.
            return getItem(position).getId();
        }
    }
}
