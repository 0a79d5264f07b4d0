package si.quasara.android.commons.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.data.Entity;

/**
 * List screen with a search field. Typing runs doSearch, which by default lists searchData's
 * results for the text; the keyboard's search, done or Enter key runs searchTriggered. Tapping a
 * selectable row finishes the screen with RESULT_OK and the row id as a long extra under
 * getResultKeyId.
 *
 * The layout must hold a ListView with the id android.R.id.list and the search EditText.
 */
public abstract class SearchableListActivity<T extends Entity> extends ListActivity {

    private ArrayAdapter<T> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        adapter = getMyArrayAdapter();
        setListAdapter(adapter);

        final EditText searchEditText = findViewById(getSearchEditTextResId());
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                doSearch(s.toString());
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean enterPressed = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (enterPressed && event.getAction() != KeyEvent.ACTION_DOWN) {
                    // The key's release after a handled press.
                    return true;
                }
                if (enterPressed || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchTriggered(view.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        if (isSelectableAsResult(position, id)) {
            Intent data = new Intent();
            data.putExtra(getResultKeyId(), id);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Shows searchData's results for the term in place of the list's current rows. The adapter's
     * rows are replaced in its own list, which is the list the adapter was built with.
     */
    protected void refreshSearchList(String searchTerm) {
        // Copied first, since searchData may return the very list the adapter holds.
        List<T> results = new ArrayList<>(searchData(searchTerm));
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(results);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on every change of the search text.
     */
    protected void doSearch(String query) {
        refreshSearchList(query);
    }

    /**
     * Runs when the user submits the search text from the keyboard.
     */
    protected void searchTriggered(String query) {
        doSearch(query);
    }

    /**
     * Whether the tapped row may be returned. Every row may, by default.
     */
    protected boolean isSelectableAsResult(int position, long rowId) {
        return true;
    }

    protected abstract int getLayoutResId();

    protected abstract int getSearchEditTextResId();

    /**
     * Extra key under which the chosen row id is returned.
     */
    protected abstract String getResultKeyId();

    /**
     * The list's adapter, built with the first rows to show. Its row ids are the returned ids.
     */
    protected abstract ArrayAdapter<T> getMyArrayAdapter();

    protected abstract List<T> searchData(String searchTerm);
}
