/*
 * Builds a leaderboard: a container holding an anchored vertical layout, a list widget whose row
 * class depends on a style option, and a "no ranks" label. On each data event it may crossfade.
 * When blending is enabled and the current user's index in the data has changed, the old layout
 * and list are renamed to the OLD ids and a new layout is added at alpha zero. After a 0.4 second
 * scale, the old widgets are removed. Each event then resizes the container and the root to fit,
 * and passes that height to a callback from the controller. listStyle, lastRankSignature and the
 * two flags carry state between calls.
 */
package unnamed;

public class RankListView extends ViewBuilderHelper {

    public static final boolean ANIMATE_RANK_CHANGES = true;
    /**
     * Multiplied by the CellStyles spacing; styles with bit 4 or 8 set use zero instead.
     */
    private static final double RANK_LIST_SPACING = 0.5d;

    private static final int LAYOUT_LIST = IdGenerator.nextId();
    /**
     * During a crossfade the outgoing widgets take these ids, so LAYOUT_LIST and LIST_RANKS then
     * find the new ones.
     */
    private static final int OLD_LIST = IdGenerator.nextId();
    private static final int OLD_LAYOUT_LIST = IdGenerator.nextId();
    private static final int LIST_CONTAINER = IdGenerator.nextId();

    /**
     * Size-change callback from the controller, cleared on detach; it may be null.
     */
    private ValueConsumer<Double> listener;
    private int listStyle;
    /**
     * Index of the current user seen at the last blended event, or -1 when absent; it starts at 0.
     */
    private long lastRankSignature;

    private boolean animateUserScore;
    private boolean blendingEnabled;

    @Override
    public Widget createView(Object data,
                              ControllerFacade controller,
                              StateBase state,
                              AnimationSink sink,
                              WidgetRect measuredBounds) {

        WidgetFactory factory = getWidgetFactory();
        ContainerWidget rankList = factory.createContainer(data);
        double width = rankList.getWidth();

        Object styleOption = controller.getOption("list style");
        // Any missing or non-Integer option gives 1, which falls to the default TwistsRankItem
        // row.
        listStyle = styleOption instanceof Integer ? (Integer)styleOption : 1;

        ContainerWidget listContainer = factory.createSizedContainer(width, CellStyles.getUnitSize() * 2 * 0.12d);
        rankList.addChild(listContainer);
        listContainer.setId(LIST_CONTAINER);

        // Must follow adding the container with the LIST_CONTAINER id, because addLayout looks it
        // up and builds nothing without it.
        addLayout(getWidgetFactory(), rankList, width);

        TextWidget noRanksLabel = factory.createText();

        rankList.addChild(noRanksLabel);
        CellStyles.applyStyle(noRanksLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.NORMAL);
        noRanksLabel.setSize(width, CellStyles.getUnitSize() * 0.08d);
        noRanksLabel.setId(RankListController.LABEL_CURRENTLY_NO_RANKS);
        noRanksLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        noRanksLabel.setFlags(32);

        listener = (ValueConsumer<Double>) controller.getOption("PROPERTY_ON_LIST_SIZE_CHANGED_CALLBACK");

        return rankList;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    private BaseWidget addLayout(WidgetFactory factory, BaseWidget rankList, double width) {
        BaseWidget listContainer = (BaseWidget) WidgetUtils.getChild(rankList, LIST_CONTAINER);
        if(listContainer != null) {
            AnchoredWidget listLayout = factory.createAnchored(Orientation.VERTICAL);
            listContainer.addChild(listLayout);
            // This tests bits while getRowClass matches exact values, so style 12 gets zero
            // spacing but still falls to TwistsRankItem rows.
            double spacing = ((listStyle & 4) > 0 ||
                    (listStyle & 8) > 0)
                    ? 0 : RANK_LIST_SPACING;
            listLayout.setSpacing(CellStyles.getSpacing() * spacing);
            listLayout.setId(LAYOUT_LIST);
            listLayout.setSize(width, CellStyles.getUnitSize() * 2 * 0.12d);
            // The list widget is added to the root, not to the layout, and takes its size from the
            // layout's list size.
            ListWidget rankListWidget = factory.createList(RankListController.LIST_RANKS, listLayout.getListSize(), getRowClass(this.listStyle));
            rankListWidget.setValueMapper(createHighlighter());
            rankList.addChild(rankListWidget);

            return listLayout;
        }

        return null;
    }

    /**
     * Exact matches only: 4, 2 and 8 pick their own rows, and every other value, including the
     * default 1, picks TwistsRankItem.
     */
    private Class<? extends AbstractRankItem> getRowClass(int style) {
        switch(style) {
            case 4:
                return BoosterRankItem.class;
            case 2:
                return ScoreRankItem.class;
            case 8:
                return RankBadgeItem.class;
            default:
                return TwistsRankItem.class;
        }
    }

    @Override
    public void onPropertyUpdated(String propertyName, Object newValue) {
        super.onPropertyUpdated(propertyName, newValue);

        if("animate user score".equals(propertyName) && newValue instanceof Boolean) {
            animateUserScore = (Boolean) newValue;
        } else if("blending enabled".equals(propertyName) && newValue instanceof Boolean) {
            blendingEnabled = (Boolean) newValue;
        }
    }

    /**
     * Flags add up per entry; for example a highlighted rank 2 entry whose nickname matches the
     * translated current-user string maps to 4096 + 8192 + 16384 = 28672. An isSelf entry adds
     * 32768 only while animateUserScore is set, and any item that is not a RankEntry maps to 0.
     */
    private ValueMapper createHighlighter() {
        return new ValueMapper() {
            @Override
            public int map(Object item, int index) {
                // bit flags that select the cell's highlight styles
                int result = 0;
                if(item instanceof Race.RankEntry) {
                    String thisPlayerName = translate("loc_leaderboard_ranks_current_user");
                    Race.RankEntry rank = (Race.RankEntry) item;
                    if(thisPlayerName.equals(rank.displayNickname)) {
                        result += 4096;
                    }
                    if(rank.rank <= 3) {
                        result += 8192;
                    }

                    if(rank.highlighted) {
                        result += 16384;
                    }

                    if(rank.isSelf && animateUserScore) {
                        result += 32768;
                    }
                }
                return result;
            }
        };
    }

    @Override
    public void dispatchWidgetEvent(int event, final DataSource source, ItemRegistry items) {

        // Evaluated on the caller's thread before posting. Because && short-circuits, rankChanged
        // runs only while blending is on, so lastRankSignature does not change while blending is
        // off.
        final boolean animate = blendingEnabled && rankChanged(source);

        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                final BaseWidget rankList = (BaseWidget)getRootWidget();
                Widget oldLayout = animate ? WidgetUtils.getChild(rankList, LAYOUT_LIST) : null;
                Widget oldList = animate ? WidgetUtils.getChild(rankList, RankListController.LIST_RANKS) : null;

                // The rename comes before addLayout so that the new layout is the one that carries
                // LAYOUT_LIST.
                if(oldLayout != null && oldList != null) {
                    oldLayout.setId(OLD_LAYOUT_LIST);
                    oldList.setId(OLD_LIST);
                }

                if(animate && rankList != null) {
                    Widget newLayout = addLayout(getWidgetFactory(), rankList, rankList.getWidth());
                    if(newLayout != null) {
                        newLayout.setAlpha(0);
                    }
                }

                // Runs after the swap, so lookups by LAYOUT_LIST or LIST_RANKS from here on target
                // the new widgets.
                RankListView.super.dispatchWidgetEvent(event, source, items);

                Widget listContainer = WidgetUtils.getChild(rankList, LIST_CONTAINER);
                if(listContainer != null) {
                    Widget noRanks = WidgetUtils.getChild(rankList, RankListController.LABEL_CURRENTLY_NO_RANKS);
                    Widget listLayout = WidgetUtils.getChild(rankList, LAYOUT_LIST);
                    if(listLayout != null) {
                        if(noRanks != null) {
                            double rankListSize = listLayout.getHeight();
                            double noRanksHeight = noRanks.getHeight();
                            double inset = 1d;
                            // Height is the taller of list and label plus one, e.g. layout 120 and
                            // label 40 give 121.
                            double size = Math.max(noRanksHeight, rankListSize) + inset;
                            listContainer.setHeight(size);
                            rankList.setHeight(size);
                            if(listener != null) {
                                listener.accept(size);
                            }

                            if (animate) {
                                // The old layout's alpha animation runs over the same 0.4 seconds
                                // as the new layout's scale.
                                final float DURATION = 0.4f;

                                listLayout.animateScale(DURATION, new Runnable() {
                                    @Override
                                    public void run() {
                                        // When the scale finishes, the old widgets are found by
                                        // their renamed ids, detached, reset and removed.
                                        Widget oldLayout = WidgetUtils.getChild(rankList, OLD_LAYOUT_LIST);
                                        if(oldLayout != null) {
                                            oldLayout.onDetach();
                                            oldLayout.removeFromParent();
                                        }

                                        Widget oldList = WidgetUtils.getChild(rankList, OLD_LIST);
                                        if(oldList != null) {
                                            oldList.reset();
                                            oldList.removeFromParent();
                                        }

                                    }
                                });

                                if(oldLayout != null) {
                                    oldLayout.animateAlpha(DURATION, null);
                                }
                            }
                            // Reached only when both the layout and the label exist, whether or
                            // not it animated.
                            rankList.onLayoutDone();
                        }
                    }
                }
            }
        });
    }

    /**
     * Compares the user's position in the data, not the rank values. A move from index 5 to 3
     * returns true and stores 3, and a first event with the user at index 0 returns false because
     * the field starts at 0.
     */
    private boolean rankChanged(DataSource source) {
        long updatedRank = findCurrentUserIndex(source);
        boolean updated = updatedRank != lastRankSignature;
        lastRankSignature = updatedRank;

        return updated;
    }

    /**
     * Returns the index of the first isSelf entry, or -1 for a null source or when no entry is the
     * user.
     */
    private int findCurrentUserIndex(DataSource source) {
        if(source == null) return -1;

        for(int i = 0; i < source.size(); ++i) {
            Object item = source.get(i);
            if(item instanceof Race.RankEntry) {
                Race.RankEntry entry = (Race.RankEntry)item;
                if(entry.isSelf) {
                    return i;
                }
            }
        }

        return -1;
    }
}
