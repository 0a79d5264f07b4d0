package si.quasara.android.commons.gui;

/**
 * One entry of a choice dialog: the object it stands for, the text shown for it and whether it is
 * selected.
 */
public class DialogChoice {

    private final Object object;
    private final String itemValue;
    private boolean selected;

    public DialogChoice(Object object, String itemValue, boolean selected) {
        this.object = object;
        this.itemValue = itemValue;
        this.selected = selected;
    }

    public Object getObject() {
        return object;
    }

    public String getItemValue() {
        return itemValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
