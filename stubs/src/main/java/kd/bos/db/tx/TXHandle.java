// Stand-in for the host platform: a transaction handle; nothing is recorded or undone.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
