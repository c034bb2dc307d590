/*
 * Drives one game tile in the lobby list, keeping its labels, progress selector and favourite
 * checkbox in step with the GameInfo it wraps. The tile registers with the controller's cache and
 * navigation in initialize, and with the list state as a RefreshObserver only while the game is
 * active; onRemove undoes those registrations. Navigation events flow out to GameListState: the
 * download button opens the game and an index event asks to delete its content. Download updates
 * arrive through the package-private setters, which post their view changes to the primary
 * executor. The beforeRefresh/afterRefresh pair advances and shows a jackpot figure built from the
 * game's bet values.
 */
package unnamed;

import com.rennonex.app.mvc.components.states.BusyComponentState;

/**
 * Game tile with download and update labels, a progress selector, a favourite checkbox, a jackpot
 * ticker and featured badges. Listeners added in initialize and refresh are removed again in
 * onRemove.
 */
public class GameDownloadComponent extends ComponentWidget<GameListComponent, AppMvcController>
        implements ValueListener,
        IndexListener,
        FlagListener,
        Refreshable,
        RefreshObserver {
    /**
     * beforeRefresh compares the formatted jackpot string's length with this value; at 18
     * characters or more, the figure falls back to the game's multiplier.
     */
    public static final int MAX_JACKPOT_VALUE_DIGITS_WITH_SEPARATOR = 18;
    public static final int BUTTON_DOWNLOAD = IdGenerator.nextId();
    public static final int CHECKBOX_FAVOURITE = IdGenerator.nextId();
    public static final int LABEL_UPDATE = IdGenerator.nextId();
    public static final int LABEL_DOWNLOAD = IdGenerator.nextId();
    public static final int LABEL_JACKPOT = IdGenerator.nextId();
    public static final int LABEL_DOWNLOAD_SIZE = IdGenerator.nextId();
    public static final int VALUESELECTOR_DOWNLOAD_PROGRESS = IdGenerator.nextId();
    public static final int LABEL_DOWNLOAD_PROGRESS = IdGenerator.nextId();
    public static final int LABEL_FEATURED_XP = IdGenerator.nextId();
    public static final int LABEL_FEATURED_MAXBET = IdGenerator.nextId();
    private final GameInfo game;
    /**
     * Set by setDownloadSize. Shows the size label only while a download runs and a non-empty size
     * is known.
     */
    private boolean hasDownloadSize;
    /**
     * Raised by startDownload. It is cleared by the first progress update, which also signals the
     * platform bridge once, or by refreshDownloadButtons when the game is no longer downloading or
     * waiting.
     */
    private boolean downloadRequested;
    /**
     * The platform bridge taken from the context; its setVolume call marks that real download
     * progress has begun.
     */
    private final SoundPlayer progressController;

    GameDownloadComponent(StateBase state, ControllerFacade controller, GameListComponent parentComponent, GameInfo game) {
        super(state, controller, parentComponent);
        this.game = game;
        this.progressController = this.getContext().getPlatformBridge();
    }

    @Override
    public void initialize() {
        super.initialize();
        ControllerFacade controller = getFacade();
        controller.setPageTitle(LABEL_DOWNLOAD, this.getString("loc_game_download"));
        controller.setPageTitle(LABEL_UPDATE, this.getString("loc_game_update"));
        // The jackpot, badge, size and progress labels start without text; later calls fill them
        // in.
        controller.setPageTitle(LABEL_JACKPOT, null);
        controller.setPageTitle(LABEL_FEATURED_XP, null);
        controller.setPageTitle(LABEL_FEATURED_MAXBET, null);
        controller.setPageTitle(LABEL_DOWNLOAD_SIZE, null);
        controller.setPageTitle(LABEL_DOWNLOAD_PROGRESS, null);
        this.updateFeaturedBadges(controller);
        controller.logMessage(BUTTON_DOWNLOAD, null, "download");
        // The favourite checkbox mirrors game.isLocked(), which is the same source refresh and
        // setFavourite use.
        controller.logMessageWithFlag(CHECKBOX_FAVOURITE, null, null, this.game.isLocked());
        // onRemove removes this cache listener again, so the two calls must stay paired.
        controller.getCache().addListener(this);
        controller.removePage(VALUESELECTOR_DOWNLOAD_PROGRESS);
        ViewEventListener view = controller.getSession();
        // The selector gets a 0 to 100 range, matching the percentages published by
        // setDownloadProgress. It starts at 0 and disabled until a download is in progress.
        view.onRectChanged(VALUESELECTOR_DOWNLOAD_PROGRESS, 0, 100, 10);
        view.onSizeChanged(VALUESELECTOR_DOWNLOAD_PROGRESS, 0);
        view.setEnabled(VALUESELECTOR_DOWNLOAD_PROGRESS, false);
        ItemPublisher publisher = getPublisher();
        publisher.setVisible(LABEL_DOWNLOAD, false);
        publisher.setVisible(LABEL_UPDATE, false);
        publisher.setVisible(LABEL_JACKPOT, false);
        publisher.setVisible(LABEL_DOWNLOAD_SIZE, false);
        // The tile registers once as a ValueListener for the download button and once as an
        // IndexListener for delete requests, so both kinds of navigation event reach it.
        controller.getNavigation().addListener((ValueListener) this);
        controller.getNavigation().addListener((IndexListener) this);
        getPublisher().publish(LABEL_JACKPOT, "");
        // This sets the checkbox, the list-state registration and the label visibility from the
        // game's current state.
        this.refresh();
    }

    private void updateFeaturedBadges(ControllerFacade controller) {
        // Badges come from the range covering the current time. When no range matches, the badge
        // labels keep the empty text set in initialize and their visibility is not changed.
        GameInfo.Range range = this.game.findRange(System.currentTimeMillis());
        if(range != null) {
            String featured;
            if(range.level > 0) {
                // For example, a range level of 25 replaces "[percentage]" with "25" in the
                // localized max-bet text and uppercases the result. A level of 0 or less hides the
                // badge instead.
                featured = this.getString("loc_badge_featured_maxbet").replace("[percentage]", "" + range.level).toUpperCase();
                controller.getPresenter().setText(LABEL_FEATURED_MAXBET, featured);
                controller.getPresenter().setVisible(LABEL_FEATURED_MAXBET, true);
            } else {
                controller.getPresenter().setVisible(LABEL_FEATURED_MAXBET, false);
            }

            if(range.bonus > 0) {
                // The XP badge works the same way but is driven by range.bonus rather than
                // range.level.
                featured = this.getString("loc_badge_featured_xp").replace("[percentage]", "" + range.bonus).toUpperCase();
                controller.getPresenter().setText(LABEL_FEATURED_XP, featured);
                controller.getPresenter().setVisible(LABEL_FEATURED_XP, true);
            } else {
                controller.getPresenter().setVisible(LABEL_FEATURED_XP, false);
            }
        }
    }

    public GameInfo getGame() {
        return this.game;
    }

    @Override
    public void onValueChanged(int id) {
        // Only the download button is handled. The origin is recorded as Lobby before the list
        // state receives the game click.
        if(id == BUTTON_DOWNLOAD) {
            GameListState state = GameListUseCases.findListState(this.getState());
            if(state != null) {
                this.getComponent().getModels().getDetailsModel().setTriggeredFrom(ScreenOrigin.Lobby);
                state.onGameItemClicked(game);
            }
        }
    }

    @Override
    public void onIndexChanged(int id) {
        // Any index event, whatever its id, asks the list state to confirm deleting this game's
        // content.
        GameListState state = GameListUseCases.findListState(this.getState());
        if(state != null) {
            state.confirmDeleteContent(this.game);
        }
    }

    private void setFavourite(final boolean favourite, final Runnable onDone) {
        // Each call gets its own token, so overlapping favourite requests mark and clear the busy
        // state separately.
        final int token = IdGenerator.nextId();
        final BusyComponentState busyState = this.getState() instanceof BusyComponentState ? (BusyComponentState) this.getState() : null;
        if(busyState != null) {
            busyState.setBusyFor(token, true);
        }
        // Checked calls updateGame and unchecked calls removeGame. Both receive the game's default
        // value and the list model returned by getFilterState.
        VoidTask action = favourite ? GameListUseCases.updateGame(this.game.getDefaultValue(), this.getContext(),
                this.getComponent().getFilterState()) : GameListUseCases.removeGame(this.game.getDefaultValue(), this.getContext(), this.getComponent().getFilterState());

        action.setSuccessHandler(new ValueConsumer<Object>() {
            @Override
            public void accept(Object result) {
                // After the request the checkbox is re-synced from game.isLocked(), not from the
                // value the user clicked.
                GameDownloadComponent.this.getFlags().setFlagValue(CHECKBOX_FAVOURITE,
                        GameDownloadComponent.this.game.isLocked());
                // In the favourites list, re-sort and keep the position of the item before this game
                if(FilterRegistry.FilterType.Favourites.equals(GameDownloadComponent.this.getComponent().getFilterState().getCurrentFilter())) {
                    GameListModel busyTask = GameDownloadComponent.this.getComponent().getFilterState();
                    if(busyTask != null) {
                        // This picks the item before this game as the anchor. If the game sits at
                        // index 3, the anchor is index 2; at index 0, or when absent (-1),
                        // Math.max clamps it to 0.
                        int index = Math.max(0, busyTask.indexOfGame(game.getDefaultValue()) - 1);
                        LobbyListItem[] orderedGames = busyTask.getOrderedGames();
                        if((orderedGames != null) && (orderedGames.length > 0)) {
                            LobbyListItem item = orderedGames[index];
                            // If the anchor item is a room rather than a game, the sort runs with
                            // a null anchor id.
                            Integer gameId = null;
                            if((item instanceof GameInfo)) {
                                gameId = ((GameInfo) item).getDefaultValue();
                            }
                            GameListState state = GameListUseCases.findListState(getState());
                            if(state != null) {
                                state.applySort(FilterRegistry.FilterType.Favourites, true, gameId, null);
                            }
                        }
                    }
                }
                // The tracking label joins the name and id with a double underscore, for example
                // "name__42".
                GameDownloadComponent.this.getComponent().getAnalytics().track(TrackingEvent.Events.gameFavourite(favourite,
                        game.getName(), game.getName() + "__" + game.getDefaultValue()));
            }
        }).setFinalizer(new Runnable() {
            @Override
            public void run() {
                // The caller's callback runs before the busy mark is cleared under the same token.
                if(onDone != null) {
                    onDone.run();
                }
                if(busyState != null) {
                    busyState.setBusyFor(token, false);
                }

            }
        }).start();
    }

    @Override
    public void onFlagChanged(int id, boolean checked) {
        if(id == CHECKBOX_FAVOURITE) {
            this.setFavourite(checked, new Runnable() {
                @Override
                public void run() {
                    GameListState state = GameListUseCases.findListState(GameDownloadComponent.this.getState());
                    if(state != null) {
                        // When the request finishes, every tile the list state yields for this
                        // game's id is refreshed, not only the one that was clicked.
                        state.forEachItemByRoom(GameDownloadComponent.this.game.getDefaultValue(), null, new ValueConsumer<GameDownloadComponent>() {
                            @Override
                            public void accept(GameDownloadComponent item) {
                                item.refresh();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Posted to the primary executor. A progress of 42 moves the selector to 42 and shows "42%".
     */
    void setDownloadProgress(final int progress) {
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                GameDownloadComponent.this.getViewListener().onSizeChanged(VALUESELECTOR_DOWNLOAD_PROGRESS,
                        progress);
                GameDownloadComponent.this.getPublisher().publish(LABEL_DOWNLOAD_PROGRESS, progress + "%");
                // Only the first progress update after startDownload notifies the platform bridge,
                // because the flag is lowered here.
                if(GameDownloadComponent.this.downloadRequested) {
                    GameDownloadComponent.this.downloadRequested = false;
                    GameDownloadComponent.this.progressController.setVolume(
                            GameDownloadComponent.DownloadState.DOWNLOADING, 1.0D, 0.0D);
                }
            }
        });
    }

    void setDownloadInProgress(final boolean inProgress) {
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                GameDownloadComponent.this.getViewListener().setEnabled(VALUESELECTOR_DOWNLOAD_PROGRESS,
                        inProgress);
                GameDownloadComponent.this.getPublisher().setVisible(LABEL_DOWNLOAD_PROGRESS, inProgress);
                // The size label needs both a known size and an active download.
                GameDownloadComponent.this.getPublisher().setVisible(LABEL_DOWNLOAD_SIZE,
                        (hasDownloadSize) && (inProgress));
            }
        });
    }

    @Override
    public void refresh() {
        this.getFlags().setFlagValue(CHECKBOX_FAVOURITE, this.game.isLocked());
        GameListState state = GameListUseCases.findListState(this.getState());
        if(state != null) {
            // Only active games observe list refreshes, which drive the jackpot ticker below. An
            // inactive game is unregistered so its jackpot stops advancing.
            if(this.game.isActive()) {
                state.addListener((RefreshObserver) this);
            } else {
                state.removeListener(this);
            }
        }
        this.getPublisher().setVisible(LABEL_JACKPOT, this.game.isActive());
        this.refreshDownloadButtons();
    }

    @Override
    public void onRemove(int id) {
        // The superclass handles its own removal first; this method then drops every listener
        // added in initialize and refresh.
        super.onRemove(id);
        GameListState state = GameListUseCases.findListState(this.getState());
        if(state != null) {
            state.removeListener(this);
        }

        this.getFacade().getCache().removeListener(this);
        this.getFacade().getNavigation().removeListener(this);
    }

    @Override
    public void beforeRefresh() {
        // This runs before each list refresh for active games. It grows the stored max bet by one
        // twentieth of the min bet; for example, with a min bet of 100 the value rises by 5 per
        // refresh.
        GameInfo game = this.getGame();
        if(game != null && game.isActive()) {
            double maxBet = game.getMaxBet();
            String jackPotValue = this.getComponent().getSessionStore().format((long) maxBet, false);
            // Restart from the base value once the formatted jackpot gets too long to display
            if(jackPotValue.length() >= MAX_JACKPOT_VALUE_DIGITS_WITH_SEPARATOR) {
                // The value falls back to the multiplier, which updateGamesFromList fills with the
                // server's max bet. The increment on the next line is then added on top of that
                // base.
                maxBet = game.getMultiplier();
                game.setMaxBet(maxBet);
            }

            game.setMaxBet(maxBet + game.getMinBet() / 20);
        }

    }

    @Override
    public void afterRefresh() {
        GameInfo game = this.getGame();
        if(game != null && game.isActive()) {
            double maxBet = game.getMaxBet();
            // The value is truncated to a long before formatting, so fractional growth only shows
            // once it adds up to a whole unit.
            String amountText = this.getComponent().getSessionStore().format((long) maxBet, false);
            this.getPublisher().publish(LABEL_JACKPOT, String.valueOf(amountText));
        }

    }

    void refreshDownloadButtons() {
        // The download state is read on the calling thread, and the UI work uses that snapshot.
        final GameInfo.DownloadState downloadState = this.game.getDownloadState();
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                // A game that is waiting counts as downloading, so startDownload's
                // WAITING_FOR_DOWNLOAD state already shows the progress controls.
                boolean isDownloading = GameInfo.DownloadState.DOWNLOADING.equals(downloadState) || GameInfo.DownloadState.WAITING_FOR_DOWNLOAD.equals(downloadState);
                if(!isDownloading && downloadRequested) {
                    downloadRequested = false;
                }

                ItemPublisher publish = GameDownloadComponent.this.getPublisher();
                publish.setVisible(GameDownloadComponent.LABEL_DOWNLOAD, GameInfo.DownloadState.NEEDS_DOWNLOAD.equals(downloadState));
                publish.setVisible(GameDownloadComponent.LABEL_UPDATE, GameInfo.DownloadState.NEEDS_UPDATE.equals(downloadState));
                publish.setVisible(GameDownloadComponent.LABEL_DOWNLOAD_SIZE, hasDownloadSize && isDownloading);
                publish.setVisible(GameDownloadComponent.LABEL_DOWNLOAD_PROGRESS, isDownloading);
                ViewEventListener view = GameDownloadComponent.this.getViewListener();
                // The selector is reset to 0 on every call; later setDownloadProgress calls move
                // it forward.
                view.onSizeChanged(GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS, 0);
                view.setEnabled(GameDownloadComponent.VALUESELECTOR_DOWNLOAD_PROGRESS, isDownloading);
            }
        });
    }

    void setDownloadSize(final String size) {
        // This is computed immediately rather than on the primary executor, so a null or empty
        // size hides the label on the next visibility update.
        this.hasDownloadSize = ((size != null) && (!size.isEmpty()));
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                GameDownloadComponent.this.getPublisher().publish(LABEL_DOWNLOAD_SIZE, size);
            }
        });
    }

    void startDownload() {
        // Both values are set without a view update; the labels change on the next
        // refreshDownloadButtons or progress call.
        this.downloadRequested = true;
        this.game.setDownloadState(GameInfo.DownloadState.WAITING_FOR_DOWNLOAD);
    }

    public static class DownloadState {
        /**
         * This id is passed to the platform bridge's setVolume when download progress first
         * arrives.
         */
        public static final int DOWNLOADING = IdGenerator.nextId();
    }
}
