/*
 * Loads game tile images and jackpot series frame images into image widgets, and wraps batches of
 * those loads as tasks. Each single load builds a graphics URL through AdvantageHelper and calls
 * loadImage with the context's state machine and an optional Boolean callback.
 * createThumbnailLoader pairs a task of tile loads for the distinct game ids with a task of frame
 * loads for the distinct series names of those games. failureCallback turns each load's Boolean
 * result into success or failure of its own task, and combineLoaders runs such tasks together.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameThumbnails {

    /**
     * Loads into a new blank widget from the factory, so only the callback sees the outcome.
     */
    public static void loadGameTile(AppMvcController context, int defaultValue, ValueConsumer<Boolean> callback) {
        loadGameTileIntoCallback(context.getWidgetFactory().createBlankWidget(false), context, defaultValue, callback);
    }

    public static void loadGameTileInto(IImageViewWidget widget, AppMvcController context, int defaultValue) {
        loadGameTileIntoCallback(widget, context, defaultValue, null);
    }

    public static void loadGameTileIntoCallback(IImageViewWidget widget, AppMvcController context, int gameId, ValueConsumer<Boolean> callback) {
        // The tile URL uses the "tile_7x4" asset in the 224x129 variant for the given id.
        widget.loadImage(AdvantageHelper.buildGraphicsUrlWithId(context, "tile_7x4", gameId, AdvantageHelper.GraphicsVariant.var_224x129), context.getStateMachine(), callback);
    }

    public static void loadJackpotFrame(AppMvcController context, String value, ValueConsumer<Boolean> callback) {
        loadJackpotFrameIntoCallback(context.getWidgetFactory().createBlankWidget(false), context, value, callback);
    }

    /** With a game id instead of a series name, the view builders' name for {@link #loadGameTileInto}. */
    public static void loadJackpotFrameInto(IImageViewWidget widget, AppMvcController context, int gameId) {
        loadGameTileInto(widget, context, gameId);
    }

    public static void loadJackpotFrameInto(IImageViewWidget widget, AppMvcController context, String value) {
        loadJackpotFrameIntoCallback(widget, context, value, null);
    }

    public static void loadJackpotFrameIntoCallback(IImageViewWidget widget, AppMvcController context, String seriesName, ValueConsumer<Boolean> callback) {
        // Underscores in the series name become hyphens in the asset key, so "mega_win" gives
        // "...linked.jackpot.mega-win". A null series name throws at replace.
        widget.loadImage(AdvantageHelper.buildGraphicsUrl(context, "game.icon.preview.overlay.linked.jackpot." + seriesName.replace("_", "-"), AdvantageHelper.GraphicsVariant.DEFAULT), context.getStateMachine(), callback);
    }

    /**
     * Starts tile loads and series-frame loads together. The raw ChainableTask array needs the unchecked
     * suppression.
     */
    @SuppressWarnings("unchecked")
    public static ChainableTask<Object, Object[]> createThumbnailLoader(final AppMvcController context, final Collection<Integer> gameIds) {
        return ResultTask.allOf(new ChainableTask[]{createThumbnailTasks(context, gameIds), createSeriesTask(context, gameIds)});
    }

    /**
     * Runs all listed tasks through allOfOn on ExecutorHolder.customExecutor and forwards the
     * combined success value or the error to the outer task. A null or empty list returns
     * VoidTask.completedSignal() instead of building an empty run.
     */
    private static VoidTask combineLoaders(final List<VoidTask> list) {
        if (list != null && !list.isEmpty()) {
            return new VoidTask() {
                @Override
                public void process(Object previousResult) {
                    ResultTask.allOfOn(
                            ExecutorHolder.customExecutor,
                            list.toArray(new VoidTask[0])
                    ).setSuccessHandler(new ValueConsumer<Object[]>() {
                        @Override
                        public void accept(Object[] value) {
                            onSuccess(value);
                        }
                    }).setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object error, String message) {
                            onFailure(error, message);
                        }
                    }).start();
                }
            };
        } else {
            return VoidTask.completedSignal();
        }
    }

    /**
     * Only an explicit TRUE counts as loaded. FALSE and null both fail the task, with the id or
     * series name as the error object and the given message.
     */
    private static ValueConsumer<Boolean> failureCallback(final VoidTask task, final Object successValue, final String errorMessage) {
        return new ValueConsumer<Boolean>() {
            @Override
            public void accept(Boolean value) {
                if (Boolean.TRUE.equals(value)) {
                    task.onSuccess(successValue);
                } else {
                    task.onFailure(successValue, errorMessage);
                }
            }
        };
    }

    /**
     * Duplicates collapse through a HashSet and null ids are skipped, so [3, 3, null] yields one
     * task. Task order follows the set, not the input.
     */
    public static VoidTask createThumbnailTasks(final AppMvcController context, Collection<Integer> values) {
        final List<VoidTask> list = new ArrayList<VoidTask>();

        if (values != null) {
            final HashSet<Integer> collection = new HashSet<Integer>(values);
            for (final Integer id : collection) {
                if (id != null) {
                    list.add(new VoidTask() {
                        @Override
                        public void process(Object previousResult) {
                            loadGameTile(context, id, failureCallback(this, id, "Could not load game thumbnail for gameId: " + id));
                        }
                    });
                }
            }
        }

        return combineLoaders(list);
    }

    /**
     * Maps ids to the distinct non-null categories of games found in the filter state, skipping
     * null and unknown ids. A null input returns null, which createSeriesLoadTasks treats as
     * having no tasks.
     */
    public static Collection<String> collectSeriesNames(AppMvcController context, Collection<Integer> ids) {
        if (ids != null) {
            Set<Integer> uniqueIds = new HashSet<Integer>(ids);
            GameListComponent gameListComponent = (GameListComponent) context.getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
            GameListModel gameListModel = gameListComponent.getFilterState();
            Set<String> seriesNames = new HashSet<String>();
            for (final Integer id : uniqueIds) {
                GameInfo game = id != null ? gameListModel.getGameById(id) : null;
                String seriesName = game != null ? game.getCategory() : null;
                if (seriesName != null)
                    seriesNames.add(seriesName);
            }
            return seriesNames;
        }
        return null;
    }

    public static VoidTask createSeriesTask(AppMvcController context, Collection<Integer> ids) {
        return createSeriesLoadTasks(context, collectSeriesNames(context, ids));
    }

    /**
     * Uses the same deduplication and null handling as createThumbnailTasks, with one frame load
     * per distinct series name.
     */
    public static VoidTask createSeriesLoadTasks(final AppMvcController context, Collection<String> values) {
        final List<VoidTask> list = new ArrayList<VoidTask>();
        if (values != null) {
            final HashSet<String> collection = new HashSet<String>(values);
            for (final String seriesName : collection) {
                if (seriesName != null) {
                    list.add(new VoidTask() {
                        @Override
                        public void process(Object previousResult) {
                            loadJackpotFrame(context, seriesName, failureCallback(this, seriesName, "Could not load jackpot series frame for: " + seriesName));
                        }
                    });
                }
            }
        }
        return combineLoaders(list);
    }
}
