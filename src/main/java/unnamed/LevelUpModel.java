/*
 * Tracks whether a UserModel's max bet value has changed since it was last stored. observeBetModel
 * subscribes this model to the maxBetValue key, and collectDependencies then stores each new value
 * and raises a flag. clearNewMaxBetValue lowers that flag again but keeps the stored value.
 */
package unnamed;

import java.util.Set;

public class LevelUpModel extends DataModel implements DependencyCollector{

    public static final String MAXBET_VALUE_IS_NEW = "newMaxBetValue";
    private static final String OLD_MAXBET_VALUE = "oldMaxBetValue";


    private static final String MODEL_KEY = "LevelUpModel";


    public LevelUpModel (StateStorage storage) {
        super(MODEL_KEY, storage);

        add(MAXBET_VALUE_IS_NEW, Boolean.class);
        add(OLD_MAXBET_VALUE, Integer.class);
    }

    public void observeBetModel(UserModel betModel) {
        betModel.addObserver(this, "maxBetValue");
    }

    public boolean isNewMaxBetValue() {
        return get(MAXBET_VALUE_IS_NEW, false);
    }

    public void clearNewMaxBetValue() {
        beginTransaction().put(MAXBET_VALUE_IS_NEW, false).commit();
    }

    @Override
    public void collectDependencies(DataModel model, Set<String> changedKeys) {
        if (model instanceof UserModel && changedKeys.contains("maxBetValue")) {
            Integer newMaxBetValue = ((UserModel) model).getMaxBetValue();
            Integer oldMaxBetValue = get(OLD_MAXBET_VALUE);

            // An equal value ends the call, so 500 after 500 leaves the flag alone; a change to
            // 1000 stores 1000 and sets the flag, and a null new value always passes this check.
            if(newMaxBetValue != null && newMaxBetValue.equals(oldMaxBetValue)) {
                return;
            }

            beginTransaction()
                    .put(OLD_MAXBET_VALUE, newMaxBetValue)
                    .put(MAXBET_VALUE_IS_NEW, true)
                    .commit();
        }
    }


}
