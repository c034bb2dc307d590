/*
 * Builds the game list screen, which is a container holding one scroll panel. A chain of tasks
 * fills that panel with game tiles, laid out column by column. populateGameList starts the chain,
 * which runs these steps in order: it registers the views collected by the previous run; clears
 * icon actions; builds a sized container of tiles from the list info; installs that container as
 * the panel content; fades the tiles in on slow connections; resets the scroll after a delay; and
 * finally runs the caller's listener in the finalizer. The layout handler and the lists of pending
 * views and tasks are shared across runs. onDetach cancels the tasks, detaches the handler and
 * drops it. Game events scroll the panel to the tile whose id matches.
 */
package com.rennonex.app.mvc.components.game_list.views;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AnimationSink;
import unnamed.AppConfig;
import unnamed.BaseWidget;
import unnamed.Cancelable;
import unnamed.CellStyles;
import unnamed.CollectionUtils;
import unnamed.ContainerWidget;
import unnamed.ControllerFacade;
import unnamed.DSize;
import unnamed.ExecutorHelper;
import unnamed.ExecutorHolder;
import unnamed.GameIconApi;
import unnamed.GameInfo;
import unnamed.GameListState;
import unnamed.GameListUseCases;
import unnamed.LobbyListItem;
import unnamed.ItemIconHelper;
import unnamed.ItemRegistry;
import unnamed.LogFacade;
import unnamed.NoOpProvider;
import unnamed.NamedIntList;
import unnamed.Platform;
import unnamed.ViewProvider;
import unnamed.SlotGroup;
import unnamed.StateBase;
import unnamed.StateUpdateHandler;
import unnamed.RoomTileRenderer;
import unnamed.LinkedJackpotLayout;
import unnamed.ViewInfos;
import unnamed.CallbackSink;
import unnamed.ScrollPanelWidget;
import unnamed.TileMetrics;
import unnamed.ViewBuilderHelper;
import unnamed.Widget;
import unnamed.WidgetFactory;
import unnamed.WidgetUtils;
import unnamed.WidgetRect;
import unnamed.ValueConsumer;
import unnamed.CancelableTask;
import unnamed.ChainableTask;
import unnamed.ResultTask;
import unnamed.VoidTask;

/**
 * Visual representation of the game list state.
 */
public class ViewBuilderGameList extends ViewBuilderHelper
{
	static final int GAME_LIST_ENTY_TAG_DECORATION = -2147483647;
	public static final boolean SHOW_BOUNDS = false;
	private static final boolean FORCE_ICONS_TO_GRID = true;
	/**
	 * Equals Integer.MIN_VALUE, which no tile receives, since bindGameItem uses list indices
	 * counting up from zero. It marks group containers: findAndScroll descends into them, and
	 * onGameEvent answers this tag by scrolling to position zero.
	 */
	private static final int GAME_LIST_ENTY_TAG_CONTAINER = 0x80000000;
	private static int fadeInDuration = -resources.R.anim.abc_fade_in;

	/**
	 * Created on the first populate and reused as the panel's scroll listener until onDetach sets
	 * it back to null.
	 */
	private StateUpdateHandler gameListLayout;
	/**
	 * Holds the views read from the view provider at the end of one refresh; the next refresh adds
	 * them to the registry before collecting again.
	 */
	private List<ControllerFacade> pendingViews = new ArrayList<ControllerFacade>();

	/**
	 * Holds the delayed fade-in runnables, which are cancelled before a new fade-in starts and on
	 * detach.
	 */
	private List<Cancelable> pendingTasks = new ArrayList<Cancelable>();

	@Override
	public Widget  createView(Object data, ControllerFacade view, StateBase state, AnimationSink animation, WidgetRect bounds)
	{
		WidgetFactory factory = getViewFactory();
		ContainerWidget content = factory.createContainer(data);
		AppConfig.AppType appType = getAppController().getUserSettings().getAppType();
		boolean marketAppType = appType == AppConfig.AppType.MARKENAPP;
		// The market app type leaves children unclipped here, and configureListArea hides the list
		// for it.
		content.setClipChildren(!marketAppType);
		// The bottom gap is 5% of a row height, truncated to int. For example, a row height of 200
		// gives 10, so a 600-high container gets a list 589 high.
		int heights = (int)(CellStyles.getRowHeight() * 0.05);
		configureListArea(factory, content, heights, marketAppType);
		return content;
	}

	/**
	 * Configures the list area.
	 */
	private void configureListArea(WidgetFactory factory, ContainerWidget content, int padding, boolean marketAppType)
	{
		ScrollPanelWidget list = factory.createScrollPanel(true);
		content.addChild(list);
		list.setId(GameListState.LIST_GAMES);
		double w1 = content.getWidth();
		double h1 = content.getHeight();
		list.setBounds(new WidgetRect(0.0D, 0.0D, w1, h1 - padding - 1.0D));
		list.setClipChildren(false);
		list.setScrollEnabled(false);
		list.setVisible(!marketAppType);
	}

	/**
	 * Creates the task that registers the pending views and resets the list.
	 *
	 * @return a void task that refreshes the rows of the list
	 */
	private static ChainableTask<Object, Object> createRefreshCallback(final Widget root, final ItemRegistry registry, final ViewInfos.ListInfo listInfo, final
	List<ControllerFacade> pendingViews2, final StateUpdateHandler layoutManager)
	{
		return new VoidTask()
		{
			@Override
			public void process(Object result)
			{
				// Registers the views from the last run and collects the current ones for the next
				// run; finishPopulate then loads icons and re-attaches the layout handler.
				ViewBuilderGameList.addRowsToList(registry, listInfo, pendingViews2);
				ViewBuilderGameList.finishPopulate(root, layoutManager);
				this.onSuccess(null);
			}
		};
	}

	/**
	 * Create tiled icons in container.
	 */
	private void populateGameList(final ItemRegistry registry, final ViewInfos.ListInfo listInfo, final Runnable runnable)
	{
		final Widget root = getRootWidget();
		final long begin = System.currentTimeMillis();
		// Without a root widget nothing is built, but the listener still runs at once.
		if (root == null)
		{
			runnable.run();
			return;
		}

		if (gameListLayout == null)
			gameListLayout = new StateUpdateHandler(listInfo, getStrings(), getAppController().getInput());
		// The refresh step runs on the custom executor and heads both chains below. begin is taken
		// before it, so the logged time covers the whole build.
		ChainableTask onView = ResultTask.onExecutor(ExecutorHolder.customExecutor, createRefreshCallback(root, registry, listInfo, pendingViews,
				gameListLayout));
		RoomTileRenderer decoration = new RoomTileRenderer(getViewFactory(), getAppController());
		final GameListUseCases.GameListConfig glc = new GameListUseCases.GameListConfig(getAppController());
		// On iOS an extra first step passes each icon path to the factory, and the layout task
		// runs on the custom executor instead of the thread pool; the later steps are the same in
		// both chains.
		if (glc.getConfig() == Platform.ios)
		{
			onView.thenOn(ExecutorHolder.threadPool, createRowUpdateCallback(listInfo, getViewFactory())).thenAllOn(ExecutorHolder.threadPool,
					LinkedJackpotLayout.createClearIconActions(listInfo, getViewFactory())).thenOn(ExecutorHolder.customExecutor, createLayoutTask(registry, listInfo, root,
					decoration, glc, getViewFactory())).thenOn(ExecutorHolder.customExecutor, createPopulateCallback(begin, root, gameListLayout)).thenOn(
					ExecutorHolder.customExecutor, createAnimateInCallback(root, this, glc, pendingTasks)).thenOn(ExecutorHolder.threadPool,
					createLayoutCallback(root, this, gameListLayout)).setFinalizerOn(ExecutorHolder.threadPool, new CancelableTask(this, new Runnable()
			{
				@Override
				public void run()
				{
					runnable.run();
				}
			})).start();
		}
		else
		{
			ChainableTask update = onView.thenAllOn(ExecutorHolder.threadPool, LinkedJackpotLayout.createClearIconActions(listInfo,
					getViewFactory())).thenOn(ExecutorHolder.threadPool, createLayoutTask(registry, listInfo, root, decoration, glc, getViewFactory()));
			update.thenOn(ExecutorHolder.customExecutor, createPopulateCallback(begin, root, gameListLayout)).thenOn(
					ExecutorHolder.customExecutor, createAnimateInCallback(root, this, glc, pendingTasks)).thenOn(ExecutorHolder.threadPool,
					createLayoutCallback(root, this, gameListLayout)).setFinalizerOn(ExecutorHolder.threadPool, new CancelableTask(this, new Runnable()
			{
				@Override
				public void run()
				{
					runnable.run();
				}
			})).start();
		}
	}

	/**
	 * Resets the scroll position and refreshes the list layout after a short delay.
	 */
	private static VoidTask createLayoutCallback(final Widget widget, final CallbackSink owner, final StateUpdateHandler layoutManager)
	{
		return new VoidTask()
		{
			@Override
			public void process(Object result)
			{
				// The scroll reset runs 50 ms later, but the task succeeds at once without waiting
				// for it.
				ExecutorHelper.scheduleDelayed(owner, 50L, new Runnable()
				{
					@Override
					public void run()
					{
						ScrollPanelWidget list = (ScrollPanelWidget)WidgetUtils.getChild(widget, GameListState.LIST_GAMES);
						if (list != null)
						{
							list.resetScroll();
							if (layoutManager != null)
								layoutManager.updateVisibility(list, true);
						}
					}
				});
				this.onSuccess(null);
			}
		};
	}

	private static VoidTask createAnimateInCallback(final Widget widget, final CallbackSink owner, final GameListUseCases.GameListConfig glc, final
	List<Cancelable> pendingTasks)
	{
		// Without a slow connection createGameItemView hid no tile, so an already resolved
		// callback lets the chain pass straight on.
		if (!glc.isSlowConnection())
			return ResultTask.resolved(null).asCallback();
		return new VoidTask()
		{
			@Override
			public void process(Object result)
			{
				// Any fade-ins still scheduled from an earlier run are cancelled first.
				ViewBuilderGameList.cancelPendingTasks(pendingTasks);
				ScrollPanelWidget listWidget = (ScrollPanelWidget)WidgetUtils.getChild(widget, GameListState.LIST_GAMES);
				if (listWidget != null)
				{
					final WidgetRect listBounds = listWidget.getBounds();
					List<Widget> animateGames = new ArrayList<Widget>();
					// Only tiles (the content's children) whose x lies within the list width are
					// animated; the others keep their alpha.
					for (Widget child : listWidget.getContent().getChildren())
						if (child.getBounds().x <= listBounds.width)
							animateGames.add(child);
					int size = animateGames.size();
					if (size == 0)
						this.onSuccess(null);
					else
					{
						for (int i = 0; i < size; ++i)
						{
							// Only the first tile, which fires last, resolves the task, so the
							// chain continues after its fade.
							Runnable taskWhenDone = i == 0 ? ViewBuilderGameList.createFinishRunnable(owner, this) : null;
							final Widget child = animateGames.get(i);
							child.setAlpha(0.0F);
							// The delays count down in steps of 50 ms: with three tiles, i = 0, 1
							// and 2 wait 150, 100 and 50 ms.
							int delay = (size - i) * 50;
							final Runnable runnable = taskWhenDone;
							final Cancelable pendingTask = ExecutorHelper.scheduleDelayed(owner, delay, new Runnable()
							{
								@Override
								public void run()
								{
									double endY = child.getY();
									// Each tile moves from one list-width above its y down to its
									// y while fading in.
									double startY = endY - listBounds.width;
									child.animateTranslationY(0.6F, (float)startY, (float)endY, null);
									child.fadeIn(1.0F, runnable);
									Widget parent = child.getParent();
									if (parent != null)
										parent.onLayoutDone();
								}
							});

							// Kept so that a later run or onDetach can cancel a tile that is still
							// waiting.
							pendingTasks.add(pendingTask);
						}
					}
				}
				else
					this.onSuccess(null);
			}
		};
	}

	/**
	 * Creates a runnable bound to the given owner that completes the task.
	 * @param owner the owner the runnable is bound to
	 * @param self the task to complete
	 * @return the resulting runnable
	 */
	private static Runnable createFinishRunnable(CallbackSink owner, final VoidTask self)
	{
		return new CancelableTask(owner, new Runnable()
		{
			@Override
			public void run()
			{
				self.onSuccess(null);
			}
		});
	}

	/**
	 * create final callback on the gui that populated the list
	 */
	private static ChainableTask<ContainerWidget, Object> createPopulateCallback(final long begin, final Widget widget, final StateUpdateHandler gameListLayout)
	{
		return new ChainableTask<ContainerWidget, Object>()
		{
			@Override
			public void process(ContainerWidget container)
			{
				// The container is the layout task's result. The panel is looked up again by id;
				// if it is missing, the container is not installed, but the chain still succeeds.
				ScrollPanelWidget panel = (ScrollPanelWidget)WidgetUtils.getChild(widget, GameListState.LIST_GAMES);
				if (panel != null)
				{
					long endTime = System.currentTimeMillis();
					LogFacade.info(String.format(Locale.getDefault(), "Game list populated in %d msecs", endTime - begin));
					panel.setContent(container);
					// The list scrolls as far as its last tile reaches.
					panel.updateContentSize();
					panel.addScrollListener(gameListLayout);
				}
				this.onSuccess(null);
			}
		};
	}

	/**
	 * Hands the pending views to the registry and collects the views of the list.
	 */
	private static void addRowsToList(final ItemRegistry registry, ViewInfos.ListInfo listInfo, List<ControllerFacade> pendingViews)
	{
		// Each pending view is registered, then the list is emptied and refilled from the view
		// provider, skipping null views.
		CollectionUtils.forEach(pendingViews, new ValueConsumer<ControllerFacade>()
		{
			@Override
			public void accept(ControllerFacade view)
			{
				registry.add(view);
			}
		});
		pendingViews.clear();

		int size = listInfo.getValueProvider().size();
		ViewProvider vp = listInfo.getViewProvider();
		if (vp != null)
			for (int i = 0; i < size; ++i)
			{
				ControllerFacade view = vp.getViewAt(i);
				if (view != null)
					pendingViews.add(view);
			}
	}

	/**
	 * Passes the icon path of every game to the widget factory.
	 */
	private static VoidTask createRowUpdateCallback(final ViewInfos.ListInfo listInfo, final WidgetFactory factory)
	{
		return new VoidTask()
		{
			@Override
			public void process(Object result)
			{
				// Items that are not GameInfo are skipped, and the containers created here are not
				// kept.
				int mm = listInfo.valueProvider.size();
				for (int i = 0; i < mm; i++)
				{
					LobbyListItem item = (LobbyListItem)listInfo.valueProvider.get2(i);
					if (item instanceof GameInfo)
					{
						GameInfo info = (GameInfo)item;
						factory.createContainer(info.getIconPath(true));
					}
				}

				this.onSuccess(null);
			}
		};
	}

	/**
	 * create widgets to display the games
	 */
	private ResultTask<ContainerWidget> createLayoutTask(final ItemRegistry registry, final ViewInfos.ListInfo listInfo, final Widget root, final
	RoomTileRenderer helper, final GameListUseCases.GameListConfig glc, final WidgetFactory factory)
	{
		return new ResultTask<ContainerWidget>()
		{
			// Four rectangles describe the current column. areaBounds is the column itself and
			// heroBounds the space for one big tile; topHalf and lowerBounds are its two stacked
			// halves for small tiles. shiftBounds moves all four together by each column's
			// advance.
			private WidgetRect heroBounds;
			private WidgetRect areaBounds;
			private WidgetRect topHalf;
			private WidgetRect lowerBounds;

			/**
			 * Moves all layout rectangles horizontally.
			 */
			private void shiftBounds(double dx)
			{
				areaBounds.x += dx;
				lowerBounds.x += dx;
				topHalf.x += dx;
				heroBounds.x += dx;
			}

			@Override
			public void process(Object result)
			{
				ScrollPanelWidget widget = (ScrollPanelWidget)WidgetUtils.getChild(root, GameListState.LIST_GAMES);
				// Without the panel the task resolves with null and lays out nothing.
				if (widget == null)
					this.onSuccess(null);
				else
				{
					ContainerWidget container = factory.createContainerSized(widget.getWidth(), widget.getHeight());
					container.setClipChildren(!glc.isMarketApp());
					int mm = listInfo.valueProvider.size();

					boolean visualConditioning = glc.isFeaturesEnabled();
					DSize frameSize = factory.getFrameSize("room_frame");
					DSize smallIconFrame = factory.getFrameSize("small_icon_frame");
					DSize largeIconFrame = factory.getFrameSize("hero_icon_frame");
					DSize roomFrame = WidgetRect.fitAspect(frameSize, widget.getSize());
					DSize heroFrame = WidgetRect.fitAspect(largeIconFrame, widget.getSize());
					double singleWith = roomFrame.width;
					double singleHeight = widget.getHeight();
					// A market app with a single game centers a column of hero width in the panel.
					// Otherwise the first column starts one tile width in and is as wide as the
					// room frame fitted to the panel.
					if (glc.isMarketApp() && !glc.hasMultipleGamesFlag())
					{
						double xx = widget.getCenterX();
						areaBounds = new WidgetRect(xx - heroFrame.width / 2.0, 0.0, heroFrame.width, singleHeight);
					}
					else
					{
						double xx = TileMetrics.getTileWidth(factory, singleHeight);
						areaBounds = new WidgetRect(xx, 0.0, singleWith, singleHeight);
					}
					double yOffset = heroFrame.height * 0.015;
					// The margins are 2% of the width and 10% of the height: a 300 by 500 area
					// gives -6 and -50. With visual conditioning on, these values go to inflateBy;
					// otherwise the hero rect is the hero frame placed 1.5% of its height down.
					double widthAdjust = -(areaBounds.width * 0.02);
					double heightAdjust = -(areaBounds.height * 0.1);
					double hh = -(areaBounds.height * 0.1);
					if (visualConditioning)
						heroBounds = areaBounds.inflateBy(widthAdjust, heightAdjust, widthAdjust, hh);
					else
						heroBounds = new WidgetRect(areaBounds.x, yOffset, heroFrame.width, heroFrame.height);

					double ww = visualConditioning ? 1.0 : 1.1;
					double xSpace = singleWith * ww;
					double mainWidth = heroBounds.width;
					// The small tiles start at 1.35 times the hero's y. For example, a hero at y
					// 10 with height 400 puts topHalf at 13.5 and lowerBounds at 213.5, each 200
					// high.
					double topY = heroBounds.y * 1.35;
					topHalf = new WidgetRect(heroBounds.x, topY, heroBounds.width, heroBounds.height * 0.5);
					lowerBounds = new WidgetRect(heroBounds.x, topY + heroBounds.height * 0.5, heroBounds.width, heroBounds.height * 0.5);

					int itemCount = 0;
					while (itemCount < mm)
					{
						LobbyListItem itemHolder = (LobbyListItem)listInfo.valueProvider.get2(itemCount);
						// A plain column holds at most two tiles; with one item left, spaceLeft is
						// 1.
						int spaceLeft = Math.min(2, mm - itemCount);
						double advance;
						if (itemHolder instanceof SlotGroup)
						{
							SlotGroup slotGroup = (SlotGroup)itemHolder;
							// Empty groups and empty lists consume one item and, through continue,
							// skip shiftBounds, so they take up no column.
							if (slotGroup.getValues().size() == 0)
							{
								itemCount++;
								continue;
							}
							int groupCount = Math.min(slotGroup.getCount(), spaceLeft);
							// Without visual conditioning a group is skipped together with up to
							// spaceLeft members, and it takes no column. For example, a count of 5
							// with ten items left gives groupCount 2, so itemCount advances by 3.
							if (!visualConditioning)
							{
								itemCount += groupCount + 1;
								continue;
							}
							// With visual conditioning only the group item itself is consumed, and
							// it is drawn over the whole column, which then advances by xSpace.
							Widget view = ViewBuilderGameList.createGameItemView(container, helper, itemHolder, this.areaBounds, glc, true, factory);
							ViewBuilderGameList.bindGameItem(registry, listInfo, view, itemCount);
							itemCount++;
							advance = xSpace;
						}
						else if (itemHolder instanceof NoOpProvider)
						{
							// The waiting tile is 4.8% larger than a regular tile: a 300-wide tile
							// gives 314.4. With multiple games the advance adds 15% of that,
							// 47.16, for 361.56 in all.
							double scale = 1.048F;
							double xx = TileMetrics.getTileWidth(factory, widget.getHeight());
							double waitWidth = xx * scale;
							double yy = TileMetrics.getTileHeight(factory, widget.getHeight());
							double waitHeight = yy * scale;
							ContainerWidget waitView = factory.createContainerSized(waitWidth, waitHeight);
							container.addChild(waitView);
							// With multiple games the waiting tile sits at the column start;
							// otherwise it is right-aligned to the panel width.
							waitView.setPosition(glc.hasMultipleGamesFlag() ? heroBounds.x : widget.getWidth() - waitWidth, heroBounds.y + waitHeight * 0.065);
							WidgetRect bounds2 = new WidgetRect(0.0, 0.0, waitView.getWidth(), waitView.getHeight());
							LobbyListItem info = (LobbyListItem)listInfo.valueProvider.get2(itemCount);
							Widget view = ViewBuilderGameList.createGameItemView(waitView, helper, info, bounds2, glc, false, factory);
							ViewBuilderGameList.bindGameItem(registry, listInfo, view, itemCount);
							itemCount++;
							advance = bounds2.width + (glc.hasMultipleGamesFlag() ? waitWidth * 0.15 : 0.0);
						}
						else if (itemHolder instanceof NamedIntList)
						{
							NamedIntList namedIntList = (NamedIntList)itemHolder;
							int nums = namedIntList.getNumbers().size();
							if (nums == 0)
							{
								itemCount++;
								continue;
							}

							// The jackpot group box is the large icon frame, fitted into the hero
							// rect and scaled to 92.238%.
							DSize scale = ViewBuilderGameList.scaleFrame(largeIconFrame, heroBounds, 0.92238);
							WidgetRect rect = new WidgetRect(heroBounds.x, heroBounds.y, scale.width, scale.height);
							LinkedJackpotLayout jackpotLayout = new LinkedJackpotLayout(factory, rect, namedIntList);
							++itemCount;
							// If the layout is unavailable, only the header item is consumed and
							// the column does not move, so its members are laid out as ordinary
							// items on the following passes.
							if (jackpotLayout.isAvailable())
							{
								ContainerWidget jContainer = ViewBuilderGameList.createGroupContainer(container, factory, jackpotLayout, mainWidth);
								advance = jContainer.getWidth();
								// An available layout consumes the header plus nums members, one
								// per entry of iconBounds, and places each member inside the group
								// container.
								for (int i = 0; i < nums; ++i)
								{
									itemHolder = (LobbyListItem)listInfo.valueProvider.get2(itemCount);
									WidgetRect bounds2 = jackpotLayout.iconBounds[i];
									Widget view = ViewBuilderGameList.createGameItemView(jContainer, helper, itemHolder, bounds2, glc, false, factory);
									ViewBuilderGameList.bindGameItem(registry, listInfo, view, itemCount);
									++itemCount;
								}
								jackpotLayout.drawTitles(jContainer);
							}
							else
								advance = 0.0;
						}
						else
						{
							for (int i = 0; i < spaceLeft; ++i)
							{
								itemHolder = (LobbyListItem)listInfo.valueProvider.get2(itemCount);
								// Lists and waiting items end the column early, so the next pass
								// handles them in their own branches.
								if (itemHolder instanceof NamedIntList || itemHolder instanceof NoOpProvider)
									break;

								boolean big = itemHolder instanceof GameInfo && ((GameInfo)itemHolder).isBigIcon();
								WidgetRect bounds2;
								if (big)
								{
									// A big icon in second place first moves all rectangles one
									// column over and then fills that column; the shift at the end
									// of the loop adds another mainWidth.
									if (i == 1)
										shiftBounds(mainWidth);
									DSize size = ViewBuilderGameList.scaleFrame(largeIconFrame, heroBounds, 0.92238);
									bounds2 = WidgetRect.alignWithinRect(heroBounds, size, 19);
								}
								else
								{
									DSize sizeOfFrame = ViewBuilderGameList.scaleFrame(smallIconFrame, topHalf, 0.95);
									// The first small tile goes into the top half, nudged down by
									// 1.5% of its height; the second goes into the lower half.
									if (i == 0)
										bounds2 = WidgetRect.alignWithinRect(topHalf, sizeOfFrame, 51).translate(0.0, sizeOfFrame.height * 0.015);
									else
										bounds2 = WidgetRect.alignWithinRect(lowerBounds, sizeOfFrame, 19);
								}
								Widget view = ViewBuilderGameList.createGameItemView(container, helper, itemHolder, bounds2, glc, true, factory);
								ViewBuilderGameList.bindGameItem(registry, listInfo, view, itemCount);
								++itemCount;
								// a big icon fills the whole column
								if (big)
									break;
							}
							advance = mainWidth;
						}
						shiftBounds(advance);
					}

					// finalize layout
					DSize currentSize = container.getSize();
					container.setSize(currentSize.width, currentSize.height);
					this.onSuccess(container);
				}
			}
		};
	}

	/**
	 * Fits the frame into the rectangle and scales it by the given ratio.
	 *
	 * @param frame the frame size
	 * @param locate the rectangle to fit into
	 * @param ratio the scale factor
	 * @return the scaled size
	 */
	private static DSize scaleFrame(DSize frame, WidgetRect locate, double ratio)
	{
		// For example, a frame fitted to 400 by 300 with a ratio of 0.95 becomes 380 by 285.
		DSize size = frame;
		size = WidgetRect.fitAspect(size, locate.getSize());
		size.width *= ratio;
		size.height *= ratio;
		return size;
	}

	private static ContainerWidget createGroupContainer(BaseWidget parent, WidgetFactory widgetFactory, LinkedJackpotLayout jackpotLayout, double width)
	{
		WidgetRect groupBounds = jackpotLayout.bounds;
		double itemOffSet = 0.0;
		if (jackpotLayout.iconBounds != null)
			itemOffSet = width - jackpotLayout.iconBounds[0].width;
		ContainerWidget outerContainer = widgetFactory.createContainerSized(groupBounds.width + itemOffSet, groupBounds.height);
		parent.addChild(outerContainer);
		outerContainer.setPosition(groupBounds.x + itemOffSet / 2.0, groupBounds.y);
		outerContainer.setId(GAME_LIST_ENTY_TAG_CONTAINER);
		if (jackpotLayout.isAvailable())
		{
			jackpotLayout.drawConnectors(outerContainer);
		}
		return outerContainer;
	}

	/**
	 * Create the view for the game.
	 */
	private static Widget createGameItemView(final BaseWidget roomWidget, final RoomTileRenderer renderer, final LobbyListItem item, final WidgetRect tileBounds,
	                                         final GameListUseCases.GameListConfig glc, final boolean addLoading, final WidgetFactory widgetFactory)
	{
		Widget w = null;
		if (item instanceof GameInfo)
		{
			// The sizes are truncated to int before the widget or container is created.
			w = widgetFactory.createWidget((int)tileBounds.width, (int)tileBounds.height);
		}
		else
		{
			if (item instanceof SlotGroup)
				w = widgetFactory.createContainerSized((double)(int)tileBounds.width, (double)(int)tileBounds.height);
			else
				w = widgetFactory.createContainerSized((double)(int)tileBounds.width, (double)(int)tileBounds.height);
		}
		roomWidget.addChild(w);
		w.setPosition(tileBounds.x, tileBounds.y);
		// On a slow connection a tile that starts inside its parent's width is made transparent so
		// the fade-in can reveal it. Jackpot members and waiting tiles pass addLoading as false
		// and stay visible.
		if (glc.isSlowConnection() && addLoading)
		{
			if (tileBounds.x < roomWidget.getWidth())
				w.setAlpha(0.0F);
		}
		renderer.render(w, item, glc);
		return w;
	}

	/**
	 * Binds the view at the given index to the widget, if a view is available.
	 */
	private static void bindGameItem(ItemRegistry registry, ViewInfos.ListInfo listInfo, Widget itemData, int item)
	{
		ControllerFacade view = listInfo.viewProvider != null ? listInfo.viewProvider.getViewAt(item) : null;
		if (view != null)
		{
			registry.bind(view, itemData.getView());
			// The id becomes the list index, which onGameEvent compares with the event id to find
			// the tile to scroll to.
			itemData.setId(item);
		}
	}

	/**
	 * Loads the low resolution icons of the list and re-attaches the layout handler.
	 */
	private static void finishPopulate(Widget widget, StateUpdateHandler layoutManager)
	{
		ScrollPanelWidget list = (ScrollPanelWidget)WidgetUtils.getChild(widget, GameListState.LIST_GAMES);
		if (list != null)
		{
			// Only direct children of the panel content are checked, so tiles nested inside group
			// containers get no low-res load here.
			for (Widget w : list.getContent().getChildren())
				if (w instanceof GameIconApi)
				{
					GameIconApi api = (GameIconApi)w;
					ItemIconHelper.loadLoresIcon(api);
				}

			// The handler is removed first and then added again, so the panel holds the current
			// handler after every populate.
			if (layoutManager != null)
				list.removeScrollListener(layoutManager);

			list.addScrollListener(layoutManager);
			list.layout();
		}
	}

	@Override
	public void onGameEvent(int event, ViewInfos.ListInfo listInfo, int eventId)
	{
		super.onGameEvent(event, listInfo, eventId);
		Widget widget = getRootWidget();

		if (widget == null)
			return;

		ScrollPanelWidget panel = (ScrollPanelWidget)widget.getChildById(GameListState.LIST_GAMES);

		// A group container's tag scrolls straight back to the start.
		if (eventId == GAME_LIST_ENTY_TAG_CONTAINER)
		{
			panel.scrollTo(0.0F, true);
			return;
		}

		double height = panel.getContentHeight();
		double width = panel.getWidth();
		// The upper scroll limit is the content height minus the panel width, floored at zero:
		// 1200 and 800 give 400.
		int scrollMax = (int)Math.max(0.0, height - width);
		for (Widget w : panel.getContent().getChildren())
		{
			if (findAndScroll(w, eventId, panel, 0.0, scrollMax))
			{
				// break loop
				break;
			}
		}
	}

	/**
	 * Finds the widget with the given tag, also inside group containers,
	 * and scrolls the panel so that it is centered.
	 *
	 * @param w          the widget
	 * @param tag        the tag
	 * @param itemPanel  scroll panel
	 * @param offset     offset in scroll
	 * @param itemOffset maximum scroll position
	 * @return true if scrolled
	 */
	private boolean findAndScroll(Widget w, int tag, ScrollPanelWidget itemPanel, double offset, int itemOffset)
	{
		int id = w.getId();
		if (id == GAME_LIST_ENTY_TAG_CONTAINER)
		{
			// Children of a group are positioned inside it, so the group's y is added to the
			// offset passed down to them.
			double yAdjust = w.getY() + offset;
			for (Widget child : w.getChildren())
			{
				if (findAndScroll(child, tag, itemPanel, yAdjust, itemOffset))
				{
					// break out
					return true;
				}
			}
		}
		else if (id == tag)
		{
			// For example, a panel 800 wide and a tile 200 wide give an adjust of 300; a tile at y
			// 1000 then asks for 700, which a limit of 400 caps at 400.
			double adjust = (itemPanel.getWidth() - w.getWidth()) / 2.0;
			itemPanel.scrollTo(Math.min(itemOffset, (float)Math.max(0.0, w.getY() + offset - adjust)), true);
			return true;
		}

		return false;
	}

	/**
	 * Populates the game list, other screens finish right away.
	 */
	public void loadContentForScreen(int screen, ItemRegistry registry, ViewInfos.ListInfo listInfo, Runnable finishedListener)
	{
		if (screen == GameListState.LIST_GAMES)
			populateGameList(registry, listInfo, finishedListener);
		else
			finishedListener.run();
	}

	/**
	 * @return true if the layout handler exists and reports a recent rest
	 */
	public boolean isListLoading()
	{
		return gameListLayout != null && gameListLayout.isRecentlyResting();
	}

	/**
	 * Cancel the tasks and empty list.
	 *
	 * @param cancelables the tasks to cancel, may be null
	 */
	private static void cancelPendingTasks(List<Cancelable> cancelables)
	{
		// A null list and null entries are skipped; clearing the list afterwards keeps these tasks
		// from being cancelled again on the next call.
		if (cancelables != null)
		{
			for (Cancelable k : cancelables)
			{
				if (k != null)
					k.cancel();
			}
			cancelables.clear();
		}
	}

	@Override
	public void onDetach()
	{
		// The fade-ins are cancelled before the handler is dropped. Setting the handler to null
		// makes the next populate build a new one and makes isListLoading report false until then.
		cancelPendingTasks(pendingTasks);
		ScrollPanelWidget list = (ScrollPanelWidget)WidgetUtils.getChild(getRootWidget(), GameListState.LIST_GAMES);
		if (list != null && gameListLayout != null)
			list.removeScrollListener(gameListLayout);
		gameListLayout = null;
		super.onDetach();
	}
}
