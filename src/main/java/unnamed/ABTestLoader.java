/*
 * Copies the config's current A/B-test values, plus a fixed debug entry, into the config source as
 * overrides before any fetch starts. It then runs the source's fetch task on the shared thread
 * pool. A chained step reads the two flags and the level-up bonus group back into the config, logs
 * each value and ends the chain with a null result.
 */
package unnamed;

import java.util.HashMap;

public class ABTestLoader {
    public static VoidTask fetchAbTestGroups(final AppConfig config, final ConfigSource source, AppCheats cheats) {
        // initialize
        {
            // The keys put here must match the keys read back in the chained step, or the fetched
            // value and the default will not refer to the same entry.
            HashMap<String, Object> defaults = new HashMap<String, Object>();
            defaults.put("show_game_in_main_activity", config.isShowGameInMainActivity());
            defaults.put("show_register_button", config.isShowRegisterButton());
            defaults.put("levelup_bonus_group", config.getLevelupBonusGroup());
            defaults.put("debug_value", "foo");
            source.applyOverrides(defaults);
        }

        // fetch
        return ResultTask.onExecutor(ExecutorHolder.threadPool, source.createFetchTask(cheats)).then(new ChainableTask<Object, Object>() {
            @Override
            public void process(Object input) {
                // extract
                Boolean showGameInMainActivity = source.isFlagEnabled("show_game_in_main_activity");
                // Boolean.TRUE.equals turns a null flag into false, so the setter never receives
                // null.
                config.setShowGameInMainActivity(Boolean.TRUE.equals(showGameInMainActivity));
                LogFacade.info("A/B Test: SHOW_GAME_IN_MAIN_ACTIVITY: " + showGameInMainActivity);

                Boolean showRegisterButton = source.isFlagEnabled("show_register_button");
                config.setShowRegisterButton(Boolean.TRUE.equals(showRegisterButton));
                LogFacade.info("A/B Test: SHOW_REGISTER_BUTTON: " + showRegisterButton);

                String levelupBonusGroup = source.getString("levelup_bonus_group");
                // The group string is stored exactly as the source returns it, even if that is
                // null.
                config.setLevelupBonusGroup(levelupBonusGroup);
                LogFacade.info("A/B Test: LEVELUP_BONUS_GROUP: " + levelupBonusGroup);

                LogFacade.info("A/B Test: debug_value = " + source.getString("debug_value"));

                // continue
                onSuccess(null);
            }
        }).asCallback();
    }
}
