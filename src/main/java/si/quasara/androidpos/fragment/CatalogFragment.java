package si.quasara.androidpos.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import si.quasara.android.commons.gui.GridItem;
import si.quasara.android.commons.gui.PosGridAdapter;
import si.quasara.android.commons.gui.PosGridView;

/**
 * Base of the catalog screens: a grid of the subclass's items whose clicks go to the listener the
 * activity sets, with the item's id.
 */
public abstract class CatalogFragment extends Fragment {

    private AdapterView.OnItemClickListener onClickListener;

    public abstract PosGridAdapter<? extends GridItem> getGridAdapter(Context context);

    public void setOnClickListener(AdapterView.OnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PosGridView gridView = new PosGridView(getActivity());
        gridView.setAdapter(getGridAdapter(getActivity()));
        gridView.setOnItemClickListener(onClickListener);
        return gridView;
    }
}
