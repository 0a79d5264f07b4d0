/*
 * Shows a list of named actions and runs the one the user picks. setActions fills a map keyed by
 * each action's name, getItems returns those names in sorted order, and the selection listener
 * looks up the picked name and executes its action.
 */
package si.quasara.android.commons.gui;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import si.quasara.android.commons.Action;

public class ActionDialog extends ItemsDialog {

    /**
     * A TreeMap keeps the names in alphabetical order for getItems; a later action with the same
     * name replaces the earlier one.
     */
    private SortedMap<String, Action> actions = new TreeMap<>();

    public ActionDialog() {
        super();
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(String itemName) {
                actions.get(itemName).execute();
            }
        });
    }

    public ActionDialog setActions(List<Action> actions) {
        for (Action action : actions) {
            this.actions.put(action.getName(), action);
        }
        return this;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String[] getItems() {
        return actions.keySet().toArray(new String[actions.size()]);
    }

}
