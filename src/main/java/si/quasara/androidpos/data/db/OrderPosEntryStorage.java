/*
 * Holds OrderPosEntry entities with TransientEntityManager behaviour as is, adding no members.
 */
package si.quasara.androidpos.data.db;

import si.quasara.android.commons.db.TransientEntityManager;
import si.quasara.androidpos.data.OrderPosEntry;

public class OrderPosEntryStorage extends TransientEntityManager<OrderPosEntry> {

}
