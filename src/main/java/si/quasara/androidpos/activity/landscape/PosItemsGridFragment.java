/*
 * Base for fragments that show items in a grid. Subclasses supply the layout, the grid's view id,
 * the adapter and the click action. onCreateView inflates the layout, attaches the produced
 * adapter and forwards each tap's item id to onItemClickAction.
 */
package si.quasara.androidpos.activity.landscape;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import si.quasara.android.commons.gui.GridItem;
import si.quasara.android.commons.gui.PosGridAdapter;

public abstract class PosItemsGridFragment<E extends GridItem> extends Fragment {
    private GridView gridView;
    private PosGridAdapter<E> gridAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        gridView = view.findViewById(getGridViewId());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the adapter's item id is forwarded; the position is ignored.
                onItemClickAction(id);
            }
        });

        gridAdapter = produceGridAdapter();

        gridView.setAdapter(gridAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    abstract int getLayoutResource();
    abstract int getGridViewId();
    abstract PosGridAdapter<E> produceGridAdapter();
    abstract void onItemClickAction(long id);

    /**
     * Null until onCreateView has run, and likewise for getGridView.
     */
    PosGridAdapter<E> getGridAdapter() {
        return gridAdapter;
    }

    public GridView getGridView() {
        return gridView;
    }
}
