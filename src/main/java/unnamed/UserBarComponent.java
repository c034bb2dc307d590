/*
 * Holds the collaborators the user bar needs and builds its state node. init must run before
 * createState, which passes the stored game list, the coin shop's pricing, the profile set through
 * setBar, the balance formatter and the session tracker into a new UserBar. It creates no view
 * itself: createView returns null.
 */
package unnamed;

public class UserBarComponent extends ScreenController<ScreenContext> {

    public static final int COMPONENT_KEY = IdGenerator.nextId();

    public static class UserBarConstants {
        public static final int USER_BAR_VIEW = IdGenerator.nextId();
    }

    private CoinShopComponent coinShop;
    private GameListComponent gameList;
    private UserProfile bar;
    private BalanceFormatter balanceFormatter;
    private UserAttributeTracker userAttributes;
    private SessionTracker sessionTracker;

    public UserBarComponent(ScreenContext screen) {
        super(screen);
    }

    @Override
    public int getEvents() {
        return COMPONENT_KEY;
    }

    @Override
    public void initialize() {
    }

    public ViewStateNode createState(StateBase state, int stateId) {
        // Fails if init has not set coinShop; bar is still null if setBar was never called.
        return new UserBar(state, stateId, this, gameList, coinShop.getModel3().getPricing(), bar, balanceFormatter, sessionTracker);
    }

    public void init(CoinShopComponent coinShop, GameListComponent gameList, BalanceFormatter balanceFormatter,
                     UserAttributeTracker userAttributes, SessionTracker sessionTracker) {
        this.coinShop = coinShop;
        this.gameList = gameList;
        this.balanceFormatter = balanceFormatter;
        this.userAttributes = userAttributes;
        this.sessionTracker = sessionTracker;
    }

    public UserProfile getBar() {
        return bar;
    }

    public void setBar(UserProfile bar) {
        this.bar = bar;
    }

    public CoinShopComponent getRoot() {
        return coinShop;
    }

    @Override
    public StateBase createView(int viewId, ScreenContext screenContext) {
        return null;
    }
}
