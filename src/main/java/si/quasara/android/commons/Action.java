package si.quasara.android.commons;

/**
 * A named command, offered in a list by ActionDialog under its name.
 */
public interface Action {

    String getName();

    void execute();
}
