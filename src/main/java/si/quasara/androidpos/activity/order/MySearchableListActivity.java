/*
 * Base for searchable list screens: sets the application's orientation, turns the search bar white
 * in the black-and-white theme, and supplies the layout and search field ids the parent class
 * uses.
 */
package si.quasara.androidpos.activity.order;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import si.quasara.android.commons.activity.SearchableListActivity;
import si.quasara.android.commons.data.Entity;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;

public abstract class MySearchableListActivity<T extends Entity> extends SearchableListActivity<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());

        // The white background is applied only in the black-and-white theme, to the layout that
        // holds the search field.
        if(PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
            LinearLayout searchLayout = findViewById(R.id.main_search_layout);
            searchLayout.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.search;
    }

    @Override
    protected int getSearchEditTextResId() {
        return R.id.search_edit_text;
    }
}
