package unnamed;

import java.util.Set;

/**
 * Keeps one MobileCore socket for the profile's user id. It reconnects when "userId" changes,
 * drops the socket on broadcast messages, and drops it on leave only when disconnectOnPause is
 * set.
 */
public class UserSocketManager extends StateContainer<AppMvcController> implements DependencyCollector, StateMessageListener
{
  private final UserProfile userSession;
  private final Object lock = new Object();
  private final boolean disconnectOnPause;

  private HttpResult socketConnection;
  private Cancelable delayedConnect;

  public UserSocketManager(StateBase topManager, UserProfile userSession, boolean disconnectOnPause)
  {
    super(topManager);
    this.userSession = userSession;
    this.disconnectOnPause = disconnectOnPause;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // The userId observer is attached through the enter/leave lifecycle dispatcher of this
    // manager.
    DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).add(new ObserverAttachment(userSession, this, "userId"));
    if (!shouldConnect())
    {
      connect();
    }
  }

  @Override
  public void collectDependencies(DataModel model, Set<String> changedProperties)
  {
    // When the socket is not open, the reconnect waits 2000 ms. When it is open, the old socket is
    // dropped first and the reconnect waits 5000 ms.
    if (model instanceof UserProfile && changedProperties.contains("userId"))
    {
      if( !shouldConnect() )
      {
        scheduleConnect(2000);
      }
      else
      {
        disconnect();
        scheduleConnect(5000);
      }
    }
  }

  @Override
  public void onLeave(int replaceFlags)
  {
    if (disconnectOnPause)
    {
      disconnect();
    }
    super.onLeave(replaceFlags);
  }

  @Override
  public void onEvent(StateMessage event)
  {
    if (event instanceof BroadcastMessage || event instanceof EmptyValue)
    {
      disconnect();
    }
    if (event instanceof BroadcastSignal)
    {
      if (!shouldConnect())
      {
        connect();
      }
    }
  }

  private boolean shouldConnect()
  {
    return getApp().getMobileCoreClient().isConnectedAndOpen();
  }

  /**
   * Callers hold lock. Dropping both the open socket and any pending delayed connect keeps a new
   * connect from leaving a second socket or timer behind.
   */
  private void releaseConnections()
  {
    if (socketConnection != null)
    {
      socketConnection.response.cancel();
      socketConnection = null;
    }

    if (delayedConnect != null)
    {
      delayedConnect.cancel();
      delayedConnect = null;
    }
  }

  private void scheduleConnect(final long delayMs)
  {
    synchronized (lock)
    {
      delayedConnect = ExecutorHelper.scheduleDelayedDirect(this, delayMs, new Runnable()
      {
        @Override
        public void run()
        {
          connect();
        }
      });
    }
  }

  private void connect()
  {
    final AppMvcController app = getApp();
    // The id is read now, so the secondary-thread connect uses this id even if the profile changes
    // before it runs. A null id skips connecting.
    final String userId = userSession.getUserId();
    if (userId != null)
    {
      ExecutorHelper.executeOnSecondary(new Runnable()
      {
        @Override
        public void run()
        {
          synchronized (lock)
          {
            releaseConnections();
            if (app != null)
            {
              LogFacade.info("MobileCore Websocket: connect (User id: " + userId + ")");
              socketConnection = app.getMobileCoreSocket().connect(EventPayloads.userParams(userId), userId);
            }
          }
        }
      });
    }
  }

  private void disconnect()
  {
    final AppMvcController app = getApp();
    // The closing mark is set on the calling thread, before the socket is closed on the secondary
    // executor.
    app.getMobileCoreClient().markClosing();
    final Cancelable pendingConnect;
    synchronized (lock)
    {
      pendingConnect = delayedConnect;
    }

    ExecutorHelper.executeOnSecondary(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (lock)
        {
          // A delayed connect scheduled after this disconnect was requested is kept.
          Cancelable laterConnect = null;
          if (delayedConnect != pendingConnect)
          {
            laterConnect = delayedConnect;
            delayedConnect = null;
          }
          releaseConnections();
          delayedConnect = laterConnect;
          if (app != null)
          {
            LogFacade.info("MobileCore Websocket: disconnect");
            app.openVideoLimitWarning(1);
          }
        }
      }
    });
  }
}
