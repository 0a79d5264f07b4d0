/*
 * Possible order states; Order stores one as its status.
 */
package si.quasara.androidpos.data;

import java.io.Serializable;

public enum OrderStatus implements Serializable {

	INITIALIZING,
	OPEN,
	CLOSED, 
	CANCELLED;
	
}
