// Stand-in for androidx.room:room-rxjava3, which no registry here serves: only what Room's processor looks for
// and what its generated code for LogsDao calls.
package androidx.room.rxjava3;

import io.reactivex.rxjava3.core.Single;
import java.util.concurrent.Callable;

public final class RxRoom {
    private RxRoom() {}

    public static <T> Single<T> createSingle(Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
