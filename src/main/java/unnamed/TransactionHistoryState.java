/*
 * Shows the user's transaction list, filtered by one of three categories and an optional day. The
 * three checkboxes act as a single choice: picking one updates the filter and reloads, and so does
 * choosing a date in the picker. fetchTransactions picks the request for the filter, and
 * reloadTransactions puts its result into the list or shows the no-entries label. The busy flag is
 * held for the whole request. A failed request shows an error dialog whose dismissal pops the
 * state machine. Filter and date return to their defaults in onLeave, and the date label resets in
 * onResume.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.models.PurchasedBooster;
import com.rennonex.app.mvc.components.states.BusyComponentState;
import com.rennonex.app.mvc.states.StateMachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TransactionHistoryState extends ViewStateContainer<AppMvcController> implements ValueListener, FlagListener
{
    public static final int CHECKBOX_ALL = IdGenerator.nextId();
    public static final int CHECKBOX_GAMEACTIVITY = IdGenerator.nextId();
    public static final int CHECKBOX_BOOSTERACTIVITY = IdGenerator.nextId();

    public static final int BUTTON_DATE = IdGenerator.nextId();
    public static final int LABEL_BUTTON_DATE = IdGenerator.nextId();
    public static final int LABEL_NO_ENTRIES = IdGenerator.nextId();
    public static final int LIST_TRANSACTIONS = IdGenerator.nextId();

    public static final int LABEL_TWISTS = IdGenerator.nextId();
    public static final int LABEL_DATE = IdGenerator.nextId();
    public static final int LABEL_TYPE = IdGenerator.nextId();
    public static final int LABEL_ID = IdGenerator.nextId();

    private static final String CHECKBOX_TRANSACTIONS_TEXT = "loc_trans_cat_title";
    private static final String CHECKBOX_GAMEACTIVITY_TEXT = "loc_trans_cat_game";
    private static final String CHECKBOX_BOOSTERACTIVITY_TEXT = "loc_trans_cat_booster";

    private static final String LABEL_NO_ENTRIES_TEXT = "loc_trans_no_entries";

    public static final String PROPERTY_CHECKBOX_COLOR = "property_checkbox_color";
    public static final String PROPERTY_CHECKBOX_UNDERLINE = "property_checkbox_underline";

    public static final String PROPERTY_CHECKBOX_WIDTH = "adjust_checkbox_Width";

    public static final String PROPERTY_DATE_LABEL_COLOR = "property_date_label_color";

    /**
     * Source of both requests: fun-data history for All and Game, and purchase history for
     * Boosters.
     */
    private UserFunController transactionsModel;
    /**
     * Request date as yyyy-MM-dd; null until a date is picked and again after onLeave.
     */
    private String dateFilter;

    private static final String OPERATION_FETCH_TRANSACTIONS = "fetch_transactions";
    private TransactionFilter filter = TransactionFilter.All;

    public TransactionHistoryState(StateBase parent, int stateId, UserFunController transactionsModel)
    {
        super(parent, stateId);
        this.transactionsModel = transactionsModel;
    }

    @Override
    public void initView()
    {
        super.initView();

        ControllerFacade view = getView();
        // All three checkboxes start unchecked. The first selection comes from onLeave's reset or
        // from a user tap.
        view.logMessageWithFlag(CHECKBOX_ALL, getString(CHECKBOX_TRANSACTIONS_TEXT).toUpperCase(),
                "hint: all", false);
        view.logMessageWithFlag(CHECKBOX_GAMEACTIVITY, getString(CHECKBOX_GAMEACTIVITY_TEXT).toUpperCase(),
                "hint: game", false);
        view.logMessageWithFlag(CHECKBOX_BOOSTERACTIVITY, getString(CHECKBOX_BOOSTERACTIVITY_TEXT).toUpperCase(),
                "hint: boosters", false);

        view.logMessage(BUTTON_DATE,
                "",
                "hint: date");
        view.setPageTitle(LABEL_BUTTON_DATE, "");
        view.setPageTitle(LABEL_NO_ENTRIES, getString(LABEL_NO_ENTRIES_TEXT));

        view.setFlagWithLabel(LIST_TRANSACTIONS, false, null);

        getViewLayout().addFlagListener(this);
        getViewBase().addValueListener(this);

        // This view option is set once and is never changed elsewhere.
        view.putOption(PROPERTY_CHECKBOX_WIDTH, true);
    }

    @Override
    public void onResume(int fromStateId, Object transitionData)
    {
        super.onResume(fromStateId, transitionData);

        // The date button goes back to its generic caption on every resume, while the date filter
        // itself is cleared only in onLeave.
        getViewContainer().publish(LABEL_BUTTON_DATE,
                getString("loc_trans_date").toUpperCase());

        // List and empty label stay hidden until a reload result decides which of them to show.
        getViewRenderer().setVisible(LIST_TRANSACTIONS, false);
        getViewContainer().setVisible(LABEL_NO_ENTRIES, false);
    }

    @Override
    public void onLeave(int toStateId)
    {
        super.onLeave(toStateId);

        dateFilter = null;
        filter = TransactionFilter.All;
        // Resetting the visuals here makes the next entry show "all" as selected, matching the
        // filter reset above.
        selectCheckbox(CHECKBOX_ALL);
    }

    @Override
    public void onFlagChanged(int valueId, boolean checked)
    {
        // Only a check changes the filter. Unchecking a box checks it again, so one category
        // always stays selected.
        if (checked)
        {
            selectCheckbox(valueId);

            // An id outside the three checkboxes keeps the previous filter but still reloads.
            if (valueId == CHECKBOX_ALL)
                filter = TransactionFilter.All;
            else if (valueId == CHECKBOX_GAMEACTIVITY)
                filter = TransactionFilter.Game;
            else if (valueId == CHECKBOX_BOOSTERACTIVITY)
                filter = TransactionFilter.Boosters;

            reloadTransactions();
        }
        else
        {
            getViewLayout().setFlag2(valueId, true);
        }
    }

    @Override
    public void onValueChanged(int valueId)
    {
        if (valueId == BUTTON_DATE)
        {
            ChainableTask datePickerTask = new StaticDatePicker()
                    .createDatePicker(this.getString("loc_ok"),
                            this.getString("loc_cancel"));

            ResultTask.of(datePickerTask)
                    .setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<Date>() {
                        @Override
                        public void accept(Date date) {
                            getView().putOption(PROPERTY_DATE_LABEL_COLOR, null);

                            // The request date and the shown label are formatted separately:
                            // yyyy-MM-dd for the request, medium style for the button. Only the
                            // success handler changes state, so dismissing the picker leaves both
                            // unchanged.
                            dateFilter = DateUtils.formatDate(date, "yyyy-MM-dd");
                            String dateLabel = DateUtils.formatDate(date, DateFormatting.DateStyle.MEDIUM);

                            getViewContainer().publish(LABEL_BUTTON_DATE, dateLabel);

                            reloadTransactions();
                        }
                    }).start();
        }
    }

    /**
     * The chosen id is passed to the view as both color and underline options. All three flags are
     * cleared before the chosen one is set, so exactly one stays checked.
     */
    private void selectCheckbox(int checkboxId) {

        FlagSource checkboxes = getViewLayout();

        getView().putOption(PROPERTY_CHECKBOX_COLOR, checkboxId);
        getView().putOption(PROPERTY_CHECKBOX_UNDERLINE, checkboxId);

        checkboxes.setFlag2(CHECKBOX_ALL, false);
        checkboxes.setFlag2(CHECKBOX_GAMEACTIVITY, false);
        checkboxes.setFlag2(CHECKBOX_BOOSTERACTIVITY, false);

        checkboxes.setFlag2(checkboxId, true);
    }

    private void reloadTransactions()
    {
        // The state machine and resolver are captured before the request so the error handler can
        // use them later.
        StateMachine state = stateContext.getStateMachine();
        StringResolver resolver = getController().getPrimaryRequests();

        // The busy flag is raised before starting, and the finalizer lowers it after either
        // success or error.
        setBusy(true);
        fetchTransactions(filter)
                .setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<Object[]>() {
                    @Override
                    public void accept(Object[] data) {
                        // A null result leaves the list and label as they were.
                        if (data == null)
                            return;

                        getViewRenderer().setItems(LIST_TRANSACTIONS, data);
                        // For an empty array the list is hidden and the no-entries label shown.
                        // Otherwise it is the reverse.
                        boolean empty = (data.length == 0);
                        getViewRenderer().setVisible(LIST_TRANSACTIONS, !empty);
                        getViewContainer().setVisible(LABEL_NO_ENTRIES, empty);
                    }
                }).setErrorHandler(new ValueCallback() {
            @Override
            public void onValue(Object o, String s) {
                // Used when the error object carries no status code. A ResponseStatus supplies its
                // own code.
                int errorCode = 2000;

                if (o instanceof ResponseStatus) {
                    errorCode = ((ResponseStatus)o).getStatusCode();
                }

                // A message from the error is preferred, and the resolver's text for the code is
                // used only when it is null.
                ErrorDialogs.showError(resolver.getErrorTitle(errorCode),
                        s == null ? resolver.getErrorMessage(errorCode, TransactionHistoryState.class) : s,
                        getController().getStringLookup(),
                        new Runnable() {
                            @Override
                            public void run() {
                                state.popStateToAnyCategory(new int[]{-1003, -1001}, 1212, null);
                            }
                        });

            }
        }).setFinalizer(new Runnable() {
            @Override
            public void run() {
                setBusy(false);
            }
        }).start();
    }

    public enum TransactionFilter
    {
        All,
        Game,
        Boosters
    }

    /**
     * Every branch uses the current dateFilter, and each returns a task that is not yet started.
     * reloadTransactions starts it.
     */
    private ResultTask<Object[]> fetchTransactions(TransactionFilter filter) {

        switch (filter) {
            case Game:
                // Game activity asks for fun data from the GAME source only.
                return transactionsModel.fetchUserFunData(dateFilter, new TransactionSource[]{ TransactionSource.GAME })
                        .cast(Object[].class)
                        .asResultCallback();
            case Boosters:
                // Boosters come from purchase history, with 50 and both booster product types
                // passed as arguments.
                return ResultTask.of(transactionsModel.fetchTransactions(dateFilter, 50, new ProductType[]{ ProductType.XP_BOOSTERS, ProductType.TIME_BOOSTERS }))
                        .then(new ChainableTask<PurchaseHistory, Object[]>() {
                            @Override
                            public void process(PurchaseHistory history) {
                                // With no history, onSuccess is never called, so no result is
                                // passed on.
                                if (history == null)
                                    return;

                                // Active and consumed boosters are merged, then sorted with the
                                // most recent paid date first. Entries with no paid date go last,
                                // compare as equal among themselves, and the stable sort keeps their merge order.
                                List<PurchasedBooster> entries = new ArrayList<>(history.boosters);

                                entries.addAll(history.consumedBoosters);

                                Collections.sort(entries, new Comparator() {
                                    public int compareByPaidDate(PurchasedBooster first, PurchasedBooster second) {
                                        // The arguments are reversed in the compare, which puts
                                        // later dates first. For paid dates 5 and 2, entry 5 sorts
                                        // ahead, and a null date sorts after any dated entry.
                                        return first.paidDate == null ? (second.paidDate == null ? 0 : 1) : second.paidDate == null ? -1 : second.paidDate.compareTo(first.paidDate);
                                    }

                                    public int compare(Object first, Object second) {
                                        return this.compareByPaidDate((PurchasedBooster)first, (PurchasedBooster)second);
                                    }
                                });

                                onSuccess(entries.toArray(new PurchasedBooster[0]));
                            }
                        }).asResultCallback();
            default:
                // All passes null as the source list, unlike Game's single GAME source.
                return transactionsModel.fetchUserFunData(dateFilter, null)
                        .cast(Object[].class)
                        .asResultCallback();
        }
    }

    private void setBusy(boolean busy) {
        // The busy flag is keyed by OPERATION_FETCH_TRANSACTIONS and applies only when the state
        // context supports it. Otherwise the call does nothing.
        if (stateContext instanceof BusyComponentState)
            ((BusyComponentState)stateContext).setBusyFor(OPERATION_FETCH_TRANSACTIONS, busy);
    }
}
