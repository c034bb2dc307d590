/*
 * Builds and fills a five-column coin-shop row. buildColumns lays out a background image, five
 * column containers and tagged child widgets inside them. bindRow later finds those children by
 * tag through columnByTag and writes a coin pack's image, credit amounts, bonus percentages, VIP
 * points and stamp text into them, then hides and re-centers the bonus and credit labels.
 * createView stores the column list in an instance field that bindView passes to bindRow, so
 * createView must run on an instance before bindView. The row height is computed once and shared
 * by every row through a static field.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Factory to construct and bind the view for a row in the coin shop.<br>
 */
public class CoinPackRowWidget extends ItemFactory {

    /**
     * height of a row, computed once from the aspect ratio of the background image
     */
    private static double cellWidth;

    /**
     * The columns of the row are separated by margins and each column is assigned a fixed percentage of the
     * overall width of the row. This table contains the width of the columns in percent of the overall width
     * of the row.
     */
    public static final List<Double> columnWeights = new Vector<Double>() {{
        // The list index is the column index used by columnByTag, from 0 (coin stash) to 4 (buy).
        // The five weights add up to 0.96. With the 0.01 left offset and four gaps of 0.005, the
        // last column ends at 0.99 of the row width, mirroring the left offset. For a 1000-wide
        // row the columns start at 10, 115, 380, 525 and 720, and the last one ends at 990.
        add(0.10);
        add(0.26);
        add(0.14);
        add(0.19);
        add(0.27);
    }};

    /**
     * The horizontal margin between columns in percent of the whole row width.
     */
    private static final double LIST_COLUMN_GAP_X = 0.005;

    /**
     * The aspect ratio of this image's placeholder fixes the shared row height.
     */
    private static final String BG_IMAGE_NAME = "pack_normal_bg";

    /**
     * margin to left/right border
     */
    private static final double LIST_OFFSET_X = 0.01;

    /**
     * id of the container aligned left (close to the larger coin stash image)
     */
    private static final int CONTAINER_COIN_STASH = IdGenerator.nextId();

    /**
     * id of the container for the displaying of twists to gain
     */
    private static final int CONTAINER_TWISTS = IdGenerator.nextId();

    /**
     * id of the container for the displaying of bonus percentages
     */
    private static final int CONTAINER_BONUS_PERCENTAGES = IdGenerator.nextId();

    /**
     * id of the container for the displaying of gains
     */
    private static final int CONTAINER_GAINS = IdGenerator.nextId();

    /**
     * id of the container aligned right (close to the buy button)
     */
    private static final int CONTAINER_BUY = IdGenerator.nextId();

    /**
     * id of the coin stash image
     */
    private static final int IMAGE_COIN_STASH = IdGenerator.nextId();

    /**
     * id of the base credits label
     */
    private static final int LABEL_TWISTS_BASE = IdGenerator.nextId();

    /**
     * id of the total credits label
     */
    private static final int LABEL_TWISTS_TOTAL = IdGenerator.nextId();

    /**
     * id of the promo bonus label
     */
    private static final int LABEL_BONUS_PROMO = IdGenerator.nextId();

    /**
     * id of the vip bonus label
     */
    private static final int LABEL_BONUS_VIP = IdGenerator.nextId();

    /**
     * id of the bg image behind the bonus label
     */
    private static final int IMAGE_BONUS_PROMO = IdGenerator.nextId();

    /**
     * id of the bg image behind the vip label
     */
    private static final int IMAGE_BONUS_VIP = IdGenerator.nextId();

    /**
     * id of the vip point image
     */
    private static final int IMAGE_VIP_POINTS = IdGenerator.nextId();

    /**
     * id of the vip points label
     */
    private static final int LABEL_VIP_POINTS = IdGenerator.nextId();

    /**
     * id of the stamps image
     */
    private static final int IMAGE_STAMPS = IdGenerator.nextId();

    /**
     * id of the stamps label
     */
    private static final int LABEL_STAMPS = IdGenerator.nextId();

    /**
     * Associates a unique instance reference to the internal index of that item's parent column.<br> Used for
     * binding and later finding sub items.
     */
    private static final Hashtable<Integer, Integer> columnByTag = new Hashtable<Integer, Integer>() {{
        // Every tag that bindRow looks up must appear here, because a missing key makes get return
        // null and unboxing it into an index throws. Tags from CoinShop and CoinpackBuyComponent
        // share the table with the local ids, so all keys must differ for each to keep its own
        // column index.
        put(CONTAINER_COIN_STASH, 0);
        put(CoinShop.LABEL_TIMED_COINPACK_DURATION, 0);
        put(IMAGE_COIN_STASH, 0);
        put(CONTAINER_TWISTS, 1);
        put(LABEL_TWISTS_BASE, 1);
        put(LABEL_TWISTS_TOTAL, 1);
        put(CONTAINER_BONUS_PERCENTAGES, 2);
        put(LABEL_BONUS_PROMO, 2);
        put(LABEL_BONUS_VIP, 2);
        put(IMAGE_BONUS_PROMO, 2);
        put(IMAGE_BONUS_VIP, 2);
        put(CONTAINER_GAINS, 3);
        put(IMAGE_VIP_POINTS, 3);
        put(LABEL_VIP_POINTS, 3);
        put(IMAGE_STAMPS, 3);
        put(LABEL_STAMPS, 3);
        put(CONTAINER_BUY, 4);
        put(CoinpackBuyComponent.BUTTON_BUY, 4);
    }};

    /**
     * The coin stash image names, from the largest pack size to the smallest.
     */
    private static final String[] coinIconNames = new String[]{
            "shop_coins_9",
            "shop_coins_8",
            "shop_coins_7",
            "shop_coins_6",
            "shop_coins_5",
            "shop_coins_4",
            "shop_coins_3",
            "shop_coins_2",
            "shop_coins_1"
    };

    /**
     * A map that contains the index into the coin image names for each pack size name. <br> Used to
     * find out which coin image should be used depending on the size of the pack that has been bound.
     */
    private static final Hashtable<String, Integer> sizeIndexByName = new Hashtable<String, Integer>() {{
        // Keys are compared exactly with the pack id, so case matters. For example, id "m" maps to
        // index 5, which is "shop_coins_4", while an unknown id falls back to the row position in
        // bindView.
        put("4xl", 0);
        put("xxxl", 1);
        put("xxl", 2);
        put("xl", 3);
        put("l", 4);
        put("m", 5);
        put("s", 6);
        put("xs", 7);
        put("xxs", 8);
    }};

    /**
     * Holds the column containers of the row built by this instance, in columnWeights order.
     * buildColumns fills it and bindView reads it, so it is null until createView has run.
     */
    private Vector<ContainerWidget> columns;

    /**
     * Creates a fresh column vector sized to the column weights and lets buildColumns fill it
     * while building the row at the cell width. A warning tag of 0 means no duration text is added
     * here.
     */
    @Override
    public Widget createView(DSize cellSize, int columnCount) {
        columns = new Vector<>(columnWeights.size());
        return CoinPackRowWidget.buildColumns(getWidgetFactory(), cellSize.width, columns,
                CoinpackBuyComponent.BUTTON_BUY, 0);
    }

    /**
     * Static, so other views can build the same row layout into their own column vector.
     * outColumns is cleared and refilled with one container per weight, and each block of child
     * widgets is placed in the column that columnByTag names for its container tag. buyButtonTag
     * becomes the buy button's tag. A warningTextTag above zero adds a bold centered text over the
     * lower part of the coin image, while zero or below adds nothing. All frames are fractions of
     * the column size, so they scale with the row.
     */
    public static ContainerWidget buildColumns(WidgetFactory widgetFactory, double cellWidth,
                                               Vector<ContainerWidget> outColumns, int buyButtonTag, int warningTextTag) {
        IImageViewWidget bgImage = widgetFactory.createImage(BG_IMAGE_NAME);
        // The static field of this name holds the row height. On the first call it becomes the
        // height that keeps the background image's aspect ratio at the given width with unbounded
        // height. Later calls reuse that height even if they pass another width.
        if (CoinPackRowWidget.cellWidth == 0) {
            CoinPackRowWidget.cellWidth = WidgetRect.fitAspect(
                    bgImage.getPlaceholderImage(), new DSize(cellWidth, Double.MAX_VALUE)).height;
        }
        ContainerWidget container = widgetFactory.createContainer(cellWidth, CoinPackRowWidget.cellWidth);
        container.addChild(bgImage);
        bgImage.setSize(cellWidth, CoinPackRowWidget.cellWidth);

        // The left offset and the gap between columns are fractions of the row width, for example
        // 10 and 5 for a width of 1000. Clearing outColumns below keeps index i aligned with
        // columnWeights index i when a vector is reused.
        double xPos = LIST_OFFSET_X * cellWidth;
        double margin = LIST_COLUMN_GAP_X * cellWidth;

        outColumns.clear();

        for (Double columnWeight : CoinPackRowWidget.columnWeights) {
            double columnWidth = columnWeight * cellWidth;
            ContainerWidget column = widgetFactory.createContainer(columnWidth, CoinPackRowWidget.cellWidth);
            container.addChild(column);
            column.setX(xPos);
            // A gap is added after every column, so each next column starts one gap to the right
            // of the previous column's right edge.
            xPos += columnWidth + margin;
            outColumns.add(column);
        }

        // coin icon
        IImageViewWidget coinIconImage = widgetFactory.createImageView(
                false);

        coinIconImage.setTag(IMAGE_COIN_STASH);
        ContainerWidget coinColumn = outColumns.get(columnByTag.get(CONTAINER_COIN_STASH));
        coinColumn.addChild(coinIconImage);
        // The coin image fills the stash column with an 8% inset at the left and top, covering 91%
        // of the column's width and 84% of its height.
        coinIconImage.setFrame(new WidgetRect(
                coinColumn.getWidth() * 0.08, coinColumn.getHeight() * 0.08,
                coinColumn.getWidth() * 0.91, coinColumn.getHeight() * 0.84));

        if (warningTextTag > 0) {
            TextTags durationWarning = widgetFactory.createTextTags();
            coinColumn.addChild(durationWarning);
            durationWarning.setTag(warningTextTag);
            CellStyles.applyFont(durationWarning, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
            // The warning text is framed relative to the coin image frame set just above, over its
            // lower half: it starts 49% down, is 43% tall and is inset 8% horizontally.
            durationWarning.setFrame(new WidgetRect(
                    coinIconImage.getX() + coinIconImage.getWidth() * 0.08,
                    coinIconImage.getY() + coinIconImage.getHeight() * 0.49,
                    coinIconImage.getWidth() * 0.84,
                    coinIconImage.getHeight() * 0.43
            ));
            durationWarning.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
            durationWarning.setTextFlags(32);
            durationWarning.refresh();
        }

        //////////////////////////////////////////////////////////////
        // Twists

        ContainerWidget twistsContainer = outColumns.get(columnByTag.get(CONTAINER_TWISTS));

        TextTags twistsBaseLabel = widgetFactory.createTextTags();
        twistsContainer.addChild(twistsBaseLabel);
        twistsBaseLabel.setTag(LABEL_TWISTS_BASE);
        // Base credits sit in the upper part of the twists column, from 8% to 38% of its height.
        // bindRow hides this label when the pack has no bonus and otherwise uses its bottom to
        // place the total.
        twistsBaseLabel.setFrame(new WidgetRect(
                twistsContainer.getWidth() * 0.03, twistsContainer.getHeight() * 0.08,
                twistsContainer.getWidth() * 0.94, twistsContainer.getHeight() * 0.30));
        CellStyles.applyFont(twistsBaseLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.LIGHT);
        twistsBaseLabel.setTextAlignment(8);
        twistsBaseLabel.setTextFlags(32);

        TextTags twistsTotalLabel = widgetFactory.createTextTags();
        twistsContainer.addChild(twistsTotalLabel);
        twistsTotalLabel.setTag(LABEL_TWISTS_TOTAL);
        CellStyles.applyFontWithColor(twistsTotalLabel, CellStyles.FontSize.XLARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
        // The total label starts at y 0 with the base label's x and width. bindRow moves its y
        // once it knows whether the base label is shown.
        twistsTotalLabel.setFrame(new WidgetRect(
                twistsBaseLabel.getX(), 0, twistsBaseLabel.getWidth(), twistsContainer.getHeight() * 0.54));
        twistsTotalLabel.setTextFlags(32);
        twistsTotalLabel.refresh();

        //////////////////////////////////////////////////////////////
        // Bonus percentages

        IImageViewWidget promoBgImage = widgetFactory.createImage("shop_bonus_bg");
        ContainerWidget bonusColumn = outColumns.get(columnByTag.get(CONTAINER_BONUS_PERCENTAGES));
        bonusColumn.addChild(promoBgImage);
        promoBgImage.setTag(IMAGE_BONUS_PROMO);
        // The promo background takes the top 34% of the bonus column, and its height becomes
        // promoHeight in bindRow's vertical centering.
        promoBgImage.setFrame(new WidgetRect(0, 0, bonusColumn.getWidth(), bonusColumn.getHeight() * 0.34));
        promoBgImage.setContentMode(2);

        IImageViewWidget vipBgImage = widgetFactory.createImage("shop_vip_bonus_bg");
        bonusColumn.addChild(vipBgImage);
        vipBgImage.setTag(IMAGE_BONUS_VIP);
        // The VIP background starts at the same y as the promo background and has the same height.
        // bindRow moves both to their final y values.
        vipBgImage.setFrame(new WidgetRect(0, 0, bonusColumn.getWidth(), promoBgImage.getHeight()));
        vipBgImage.setContentMode(2);

        TextWidget promoBonusLabel = widgetFactory.createText();
        bonusColumn.addChild(promoBonusLabel);
        promoBonusLabel.setTag(LABEL_BONUS_PROMO);
        // Both bonus labels span the column width minus an 8% left inset and take their
        // background's height, so bindRow can give each label and its image the same y and keep
        // the text over its background.
        promoBonusLabel.setFrame(new WidgetRect(bonusColumn.getWidth() * 0.08, 0, bonusColumn.getWidth() * 0.86,
                promoBgImage.getHeight()));
        CellStyles.applyFont(promoBonusLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        promoBonusLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        promoBonusLabel.setTextFlags(32);

        TextTags vipBonusLabel = widgetFactory.createTextTags();
        bonusColumn.addChild(vipBonusLabel);
        vipBonusLabel.setTag(LABEL_BONUS_VIP);
        CellStyles.applyFont(vipBonusLabel, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
        vipBonusLabel.setFrame(new WidgetRect(
                promoBonusLabel.getX(), vipBgImage.getY(), promoBonusLabel.getWidth(), vipBgImage.getHeight()));
        vipBonusLabel.setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
        vipBonusLabel.setTextFlags(32);
        vipBonusLabel.setMaxLines(1);
        vipBonusLabel.refresh();


        //////////////////////////////////////////////////////////////
        // Gains

        ContainerWidget gainsContainer = outColumns.get(columnByTag.get(CONTAINER_GAINS));

        IImageViewWidget vipPointsImage = widgetFactory.createImage("vip");
        gainsContainer.addChild(vipPointsImage);
        vipPointsImage.setTag(IMAGE_VIP_POINTS);

        // The VIP icon is square, with a side of 35% of the column height, and sits 12% down.
        vipPointsImage.setFrame(new WidgetRect(
                gainsContainer.getWidth() * 0.065, gainsContainer.getHeight() * 0.12,
                gainsContainer.getHeight() * 0.35, gainsContainer.getHeight() * 0.35));
        vipPointsImage.setContentMode(1);

        TextWidget vipPointsLabel = widgetFactory.createText();
        gainsContainer.addChild(vipPointsLabel);
        vipPointsLabel.setTag(LABEL_VIP_POINTS);
        CellStyles.applyFontWeight(vipPointsLabel, CellStyles.FontWeight.BOLD);
        // The label's own height is raised by a quarter before framing. The frame centers it on
        // 28% of the column height, near the middle of the VIP icon (12% + 17.5% = 29.5%). Its
        // right edge lands at 99% of the column width, because x is the icon's right edge plus 3%
        // and the width is 96% minus that edge.
        vipPointsLabel.setHeight(vipPointsLabel.getHeight() * 1.25);
        vipPointsLabel.setFrame(new WidgetRect(
                vipPointsImage.getRight() + gainsContainer.getWidth() * 0.03,
                gainsContainer.getHeight() * 0.28 - vipPointsLabel.getHeight() * 0.5,
                gainsContainer.getWidth() * 0.96 - vipPointsImage.getRight(), vipPointsLabel.getHeight()));
        vipPointsLabel.setTextFlags(32);

        IImageViewWidget stampsImage = widgetFactory.createImage("stamp_icon");
        gainsContainer.addChild(stampsImage);
        stampsImage.setTag(IMAGE_STAMPS);
        // The stamp icon reuses the VIP icon's x and size and sits 53% down. Its label below uses
        // the VIP label's x and width and is centered on 67% of the column height.
        stampsImage.setFrame(new WidgetRect(
                vipPointsImage.getX(), gainsContainer.getHeight() * 0.53,
                vipPointsImage.getWidth(), vipPointsImage.getHeight()));
        stampsImage.setContentMode(1);

        TextTags stampsLabel = widgetFactory.createTextTags();
        gainsContainer.addChild(stampsLabel);
        stampsLabel.setTag(LABEL_STAMPS);
        CellStyles.applyFontWeight(stampsLabel, CellStyles.FontWeight.BOLD);
        stampsLabel.setHeight(stampsLabel.getHeight() * 1.25);
        stampsLabel.setFrame(new WidgetRect(
                vipPointsLabel.getX(),
                gainsContainer.getHeight() * 0.67 - stampsLabel.getHeight() * 0.5,
                vipPointsLabel.getWidth(), stampsLabel.getHeight()));
        stampsLabel.setTextFlags(32);
        stampsLabel.refresh();

        //////////////////////////////////////////////////////////////
        // Buy Button

        ContainerWidget buyContainer = outColumns.get(columnByTag.get(CONTAINER_BUY));
        ButtonApi buyButton = widgetFactory.createButton();
        buyContainer.addChild(buyButton);
        buyButton.setTag(buyButtonTag);
        CellStyles.applyButtonStyle(buyButton, 11);
        // The buy button fills the middle of the last column: 5% inset, 90% wide, spanning 20% to
        // 80% of the height.
        buyButton.setFrame(new WidgetRect(
                buyContainer.getWidth() * 0.05,
                buyContainer.getHeight() * 0.20,
                buyContainer.getWidth() * 0.90,
                buyContainer.getHeight() * 0.60));
        return container;
    }

    /**
     * Only CoinPack items are bound, and any other item leaves the view as it is. The image index
     * comes from the pack id through sizeIndexByName, falls back to the row position, and is
     * capped at the last image. For example, an unknown id at position 12 gives index 8, which is
     * "shop_coins_1".
     */
    @Override
    public void bindView(Object view, Object item, int position, int column) {
        if (item instanceof CoinPack) {
            CoinPack coinPack = (CoinPack) item;

            // find the fitting image (the smaller index the larger the stash icon)
            int fittingImageIndex = position;
            if (CoinPackRowWidget.sizeIndexByName.containsKey(coinPack.getId())) {
                fittingImageIndex = CoinPackRowWidget.sizeIndexByName.get(coinPack.getId());
            }
            fittingImageIndex = Math.min(CoinPackRowWidget.coinIconNames.length - 1, fittingImageIndex);

            // bind the row view
            String coinStashImageName = CoinPackRowWidget.coinIconNames[fittingImageIndex];
            bindRow(coinPack, columns, coinStashImageName, getScreen());
        }
    }

    /**
     * Each child is found by tag inside the column that columnByTag names, so columns must come
     * from buildColumns. Besides setting text, this method decides the visibility and y positions
     * of the bonus widgets and the total credit label. Those depend on the promo percentage and on
     * whether the lobby timeline reports a VIP status.
     */
    public static void bindRow(CoinPack coinPack, Vector<ContainerWidget> columns, String coinStashImageName, AppMvcController controller) {
        BalanceFormatter balanceFormatter = controller.getBalanceFormatter();
        StringLookup stringLookup = controller.getStringLookup();

        /////////////////////////////////////////////////////////////
        // set the coin stash image

        IImageViewWidget coinStashImage = (IImageViewWidget)
                columns.get(columnByTag.get(IMAGE_COIN_STASH)).findChild(IMAGE_COIN_STASH);
        coinStashImage.loadImage(coinStashImageName,
                new DSize(coinStashImage.getWidth(), coinStashImage.getHeight()));

        /////////////////////////////////////////////////////////////
        // fill the bonus labels

        TextWidget baseCreditLabel = (TextWidget)
                columns.get(columnByTag.get(LABEL_TWISTS_BASE)).findChild(LABEL_TWISTS_BASE);
        baseCreditLabel.setText(balanceFormatter.formatBalance(coinPack.getBaseCredits().longValue(), false));
        TextWidget totalCreditLabel = (TextWidget)
                columns.get(columnByTag.get(LABEL_TWISTS_TOTAL)).findChild(LABEL_TWISTS_TOTAL);
        totalCreditLabel.setText(balanceFormatter.formatBalance((long) coinPack.getTotalCredits(), false));
        // intValue drops any fraction of the percentage. The whole-number value is both displayed
        // and used to decide visibility below.
        int purchasePercentage = coinPack.getPercentage().intValue();

        /////////////////////////////////////////////////////////////
        // fill the percentage labels for first column

        TextWidget promoPercentageLabel = (TextWidget)
                columns.get(columnByTag.get(LABEL_BONUS_PROMO)).findChild(LABEL_BONUS_PROMO);
        promoPercentageLabel.setText("+ " + purchasePercentage + "% ");

        TextWidget stampsLabel = (TextWidget)
                columns.get(columnByTag.get(LABEL_STAMPS)).findChild(LABEL_STAMPS);
        stampsLabel.setText("+ 1 " + stringLookup.lookupInContext("loc_stamp").toUpperCase());

        TextWidget vipPercentageLabel = (TextWidget)
                columns.get(columnByTag.get(LABEL_BONUS_VIP)).findChild(LABEL_BONUS_VIP);
        int vipPercentage = 0;
        // Without a VIP status, both VIP texts become a dash and vipPercentage stays 0, which
        // later hides the VIP bonus image and label.
        if (((LobbyNavigator) controller.getComponents()
                .getComponent(LobbyNavigator.COMPONENT_KEY)).getTimeline().getVipStatus() != null) {
            vipPercentage = coinPack.getVipBenefitPercentage();
            vipPercentageLabel.setText("+" + vipPercentage + "% " +
                    stringLookup.lookupInContext("loc_vip"));

            TextWidget vipPointsLabel = (TextWidget)
                    columns.get(columnByTag.get(LABEL_VIP_POINTS)).findChild(LABEL_VIP_POINTS);
            vipPointsLabel.setText(coinPack.formatBonus(controller) + " " +
                    stringLookup.lookupInContext("loc_vip"));

        } else {
            vipPercentageLabel.setText("-");
            TextWidget vipPointsLabel = (TextWidget)
                    columns.get(columnByTag.get(LABEL_VIP_POINTS)).findChild(LABEL_VIP_POINTS);
            vipPointsLabel.setText("-");
        }

        // determine which bonus containers need to be displayed
        {
            // Each bonus part is shown when its percentage is nonzero, whereas the capsule check
            // further down needs a value above zero.
            boolean showPromoBonus = (purchasePercentage != 0);
            boolean showVipBonus = (vipPercentage != 0);

            // collect components for the bonus container
            Widget promoBonusImage = columns.get(columnByTag.get(IMAGE_BONUS_PROMO)).findChild(IMAGE_BONUS_PROMO);
            Widget vipBonusImage = columns.get(columnByTag.get(IMAGE_BONUS_VIP)).findChild(IMAGE_BONUS_VIP);

            // show/hide the components
            promoPercentageLabel.setVisible(showPromoBonus);
            promoBonusImage.setVisible(showPromoBonus);
            vipPercentageLabel.findChild(LABEL_BONUS_VIP).setVisible(showVipBonus);
            vipBonusImage.setVisible(showVipBonus);

            // arrange the bonus elements
            ContainerWidget bonusColumn = columns.get(columnByTag.get(CONTAINER_BONUS_PERCENTAGES));
            double percentageHeight = bonusColumn.getHeight();
            double promoHeight = promoBonusImage.getHeight();
            double vipHeight = vipBonusImage.getHeight();
            // Worked example for a column height of 100: both backgrounds are 34 high (34% from
            // buildColumns), the margin is 7, totalMargin is 75 and the center line is at 51.5.
            double margin = 0.07 * percentageHeight;
            double totalMargin = promoHeight + vipHeight + margin;

            // center chunk of the alignment run
            double runningVAlign = 0.515 * percentageHeight;

            // align promo chunk
            double promoTopY = runningVAlign
                    - ((showPromoBonus && !showVipBonus) ? promoHeight * 0.5 : totalMargin * 0.5);
            // With only the promo part shown, it is centered on the line, so its top is 51.5 − 17
            // = 34.5. Otherwise the promo part, the margin and the VIP part are centered as a
            // group, which puts the promo top at 51.5 − 37.5 = 14.
            promoBonusImage.setFrame(new WidgetRect(promoBonusImage.getX(), promoTopY,
                    promoBonusImage.getWidth(), promoHeight));
            promoPercentageLabel.setFrame(new WidgetRect(promoPercentageLabel.getX(), promoTopY,
                    promoPercentageLabel.getWidth(), promoHeight));
            promoBonusImage.onLayoutDone();
            promoPercentageLabel.onLayoutDone();

            // align vip chunk
            double vipTopY = (showVipBonus && !showPromoBonus) ?
                    (runningVAlign - vipHeight * 0.5) : (runningVAlign - totalMargin * 0.5
                    + promoHeight + margin * 0.5);
            // With only the VIP part shown, it takes the centered slot, so its top is 51.5 − 17 =
            // 34.5. Otherwise it sits promoHeight plus half the margin below the group's top: 14 +
            // 34 + 3.5 = 51.5.
            vipBonusImage.setFrame(new WidgetRect(vipBonusImage.getX(), vipTopY,
                    vipBonusImage.getWidth(), vipHeight));
            vipPercentageLabel.setFrame(new WidgetRect(vipPercentageLabel.getX(), vipTopY,
                    vipPercentageLabel.getWidth(), vipHeight));
            vipBonusImage.onLayoutDone();
            vipPercentageLabel.onLayoutDone();

            // center column vertical knowing if vip and/or bonus are actually visible
            boolean showTwistCapsule = (purchasePercentage > 0 || vipPercentage > 0);
            // Base credits appear only when some bonus is positive. In that case the total is
            // placed 4% of the column height above the base label's bottom (0.38 − 0.04 = 0.34 of
            // the height). Otherwise the total alone is centered on the same 0.515 line the bonus
            // parts use. All columns share the row height, so the bonus column's height also holds
            // for the twists column.
            baseCreditLabel.setVisible(showTwistCapsule);
            double totalTwistsVerticalPos = showTwistCapsule ?
                    baseCreditLabel.getBottom() - percentageHeight * 0.04 :
                    (runningVAlign - totalCreditLabel.getHeight() * 0.5);
            totalCreditLabel.setY(totalTwistsVerticalPos);
        }
    }

    /**
     * Returns the shared row height computed by the first buildColumns call, or 0 before any call.
     */
    public static double getCellWidth() {
        return cellWidth;
    }
}
