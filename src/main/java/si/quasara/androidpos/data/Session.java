/*
 * Bare entity with no fields of its own, created through the no-argument constructor.
 */
package si.quasara.androidpos.data;

import si.quasara.android.commons.data.Entity;

public class Session extends Entity {

    public Session() { }

}
