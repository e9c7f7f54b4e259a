/*
 * Abstract ProcessTaskService base whose only constructor passes the given name straight to the
 * superclass.
 */
package app.backup.ipc;

public abstract class AbstractNamedTask extends ProcessTaskService {

    public AbstractNamedTask(String name) {
        super(name);
    }

}
