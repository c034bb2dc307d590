/*
 * Shows a timed slide-in hint at the bottom of the lobby by writing the START_SLIDE_ANIMATION and
 * FINISHED_SLIDE_ANIMATION options on the view. A show command starts the slide and schedules a
 * hide command HINT_DURATION later, and a hide command slides the hint out. Both commands are
 * ignored unless the current state is the lobby and there are rooms to show. The canShowHint gate
 * lets one hint run at a time; run(), the end of the in-transition and onLeave each reopen it.
 */
package unnamed;

import com.ixledor.gta.app.states.StateLobby;

import java.util.concurrent.atomic.AtomicBoolean;

public class BottomHintController extends ViewStateContainer<GameContext> implements Runnable, StateMessageListener
{
   public static final String START_SLIDE_ANIMATION = "startSlideAnimation";
   public static final String FINISHED_SLIDE_ANIMATION = "finishedSlideAnimation";

   public static final int LABEL_HINT_TEXT = IdGenerator.nextId();

   private static final int HINT_DURATION = 3000;

   private final AppConfig session;
   private String hintText;
   /**
    * Pending hide command; cancelled before a new show and on leave, and set to null when a hide
    * command is handled.
    */
   private Cancelable hintTimer;

   /**
    * True means no hint is running. The compareAndSet in onEvent turns it false, so a second show
    * is dropped: show at 0 ms, show at 1000 ms (ignored), hide at 3000 ms.
    */
   private AtomicBoolean canShowHint = new AtomicBoolean(true);

   public BottomHintController(StateBase state, int contextKey, AppConfig session, String hintText)
   {
      super(state, contextKey);
      this.session = session;
      this.hintText = hintText;
   }

   @Override
   public void initialize()
   {
      super.initialize();
      ControllerFacade facade = this.getView();
      facade.setPageTitle(LABEL_HINT_TEXT, hintText);
   }

   @Override
   public void onInTransitionComplete(int fromKey, Object data)
   {
      super.onInTransitionComplete(fromKey, data);
      ControllerFacade facade = this.getView();
      facade.putOption(FINISHED_SLIDE_ANIMATION, null);
      canShowHint.set(true);
   }

   @Override
   public void onLeave(int toStateId)
   {
      super.onLeave(toStateId);
      if (hintTimer != null)
      {
         hintTimer.cancel();
      }
      ControllerFacade facade = this.getView();
      facade.putOption(FINISHED_SLIDE_ANIMATION, null);
      facade.putOption(START_SLIDE_ANIMATION, null);
      canShowHint.set(true);
   }

   @Override
   public void onEvent(StateMessage message)
   {
      if (message instanceof AppCommand)
      {
         AppCommand command = (AppCommand) message;
         int commandValue = command.command;
         boolean showBottomHint = GameListComponent.BottomHintTypes.SHOW_BOTTOM_HINT == commandValue;
         boolean hideBottomHint = GameListComponent.BottomHintTypes.HIDE_BOTTOM_HINT == commandValue;
         if (showBottomHint || hideBottomHint)
         {
            final StateBase currentState = this.getState();

            if (!GameListUseCases.hasRoomsToShow(getContext())
                    || !(currentState instanceof StateLobby))
            {
               return;
            }

            if (showBottomHint)
            {

               if (canShowHint.compareAndSet(true, false))
               {
                  // Cancelling any earlier handle leaves the timer scheduled below as the only
                  // pending hide.
                  if (hintTimer != null)
                  {
                     hintTimer.cancel();
                  }
                  ControllerFacade facade = this.getView();
                  facade.putOption(START_SLIDE_ANIMATION, true);

                  // the hint hides itself after HINT_DURATION milliseconds
                  AppCommand hideHint = AppCommand.obtain(GameListComponent.BottomHintTypes.HIDE_BOTTOM_HINT);
                  hintTimer = Scheduler.scheduleWithToken(this.getContext().getInput(), currentState, hideHint, HINT_DURATION);
               }

            }
            else if (hideBottomHint)
            {
               final ControllerFacade facade = this.getView();
               // This controller is passed as the FINISHED_SLIDE_ANIMATION value, and its run()
               // clears that option and reopens the gate. The gate therefore stays closed until
               // run(), not just until the hide command arrives.
               facade.putOption(FINISHED_SLIDE_ANIMATION,  this);

               facade.putOption(START_SLIDE_ANIMATION, false);
               hintTimer = null;
            }
         }
      }
   }

   @Override
   public void run()
   {
      final ControllerFacade facade = this.getView();
      facade.putOption(FINISHED_SLIDE_ANIMATION,  null);
      canShowHint.set(true);
   }
}
