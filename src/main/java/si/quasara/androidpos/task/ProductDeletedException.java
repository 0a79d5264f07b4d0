/*
 * A checked Throwable with no message; since it does not extend Exception, catch (Exception e)
 * will not catch it.
 */
package si.quasara.androidpos.task;

public class ProductDeletedException extends Throwable {

    public ProductDeletedException() {
        super();
    }

}
