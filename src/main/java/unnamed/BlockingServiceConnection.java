/*
 * Passes the binder from the platform's service-connected callback to a thread waiting for it: the
 * callback puts the binder into a queue that holds one item, and takeBinder blocks until it
 * arrives.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fyber.fairbid.internal.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public final class BlockingServiceConnection implements ServiceConnection
{
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
    public boolean bindCalled = false;

    public IBinder takeBinder() throws InterruptedException
    {
        // takeBinder may be called only once per instance; a second call throws
        // IllegalStateException.
        if(bindCalled)
            throw new IllegalStateException();

        bindCalled = true;
        return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        try
        {
            binderQueue.put(binder);
        }
        catch(InterruptedException e)
        {
            Logger.trace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // no-op
    }
}
