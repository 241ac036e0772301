package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.WeakHashMap;

public abstract class BaseDatabase extends SQLiteOpenHelper {

    /**
     * Weak keys mean that a thread being recorded here does not keep it reachable after it ends.
     */
    private WeakHashMap<Thread, Boolean> threads = new WeakHashMap<Thread, Boolean>();

    public BaseDatabase(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        Thread thread = Thread.currentThread();
        threads.put(thread, true);
        return super.getWritableDatabase();
    }

    public boolean isPendingWrite() {
        return false;
    }

    /**
     * Ends the calling thread's use of the database; the connection is closed once no other
     * thread that opened it for writing is still recorded.
     */
    public synchronized void closeDatabase() {
        threads.remove(Thread.currentThread());
        if (threads.isEmpty()) {
            close();
        }
    }

}
