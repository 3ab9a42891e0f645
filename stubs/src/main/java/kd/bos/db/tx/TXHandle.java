// Stand-in for the host platform: a transaction handle that records markRollback and close; nothing is undone.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;
    private boolean closed;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
