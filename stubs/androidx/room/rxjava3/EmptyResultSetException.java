// Stand-in for androidx.room:room-rxjava3 (see RxRoom.java): thrown by generated queries that find no row.
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
