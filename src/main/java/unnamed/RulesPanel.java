/*
 * Builds a rules screen with three stacked sections and an optional limit box inside a vertical
 * flow layout that fills the root: a spin row (bet, arrow, win), an example row (bet, arrow, win,
 * equal sign, points with diamonds) and a two-column points table. fillContent creates every
 * widget once and sets rough positions. The horizontal layout of the spin and example rows depends
 * on measured text widths, so onStringProperty and handleTextInput place them later, as label
 * strings arrive. The align methods find widgets again with findWidget, either by the text key
 * they were given or by a tag set here. The three width fields carry measurements between those
 * callbacks.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class RulesPanel extends AbstractRaceInfo {

   private static final boolean SHOW_BOUNDS = false;

   /**
    * Tags set on widgets while the sections are built; alignSpinSection and alignExampleSection
    * use them to look up the same arrow images and containers later.
    */
   private static final int IMAGE_SPIN_ARROW = IdGenerator.nextId();
   private static final int IMAGE_EXAMPLE_ARROW = IdGenerator.nextId();
   private static final int IMAGE_EXAMPLE_EQUAL = IdGenerator.nextId();
   private static final int SPIN_CONTAINER = IdGenerator.nextId();
   private static final int EXAMPLE_CONTAINER = IdGenerator.nextId();
   private static final int POINT_CONTAINER = IdGenerator.nextId();
   private static final int CONTAINER_EXAMPLE_DIAMONTS = IdGenerator.nextId();

   /**
    * Multiplier applied to the base CellStyles font sizes of headers, titles and table cells.
    * Every section reads it while building, so it must be assigned before any add* method runs;
    * the field's default of 0.0 would otherwise produce zero font sizes.
    */
   private double fontScale;
   /**
    * Measured text widths of the example bet title, win title and points label, filled in by the
    * callbacks. Zero means "not measured yet": alignExampleSection does nothing until all three
    * are positive, then sets them back to zero.
    */
   private double exampleBetWidth;
   private double exampleWinWidth;
   private double examplePointsWidth;

   /**
    * Builds the whole panel in one pass: the vertical layout, then the spin, example and points
    * sections in that order, which is their top-to-bottom order in the flow, each given a
    * container of half the layout's width and height, then the optional limit box.
    */
   @Override
   protected void fillContent(ContainerWidget root, ControllerFacade controller, StateBase state, AnimationSink animator) {

      // Set first because each section multiplies its font sizes by this value; for example, a
      // LARGE base size of 20 becomes 26.
      this.fontScale = 1.3;

      // The cast assumes the option holds a Race; addExampleSection checks for null before looking
      // up rewards, and both the example and points sections use its race type to choose the
      // diamond image.
      Race race = (Race) controller.getOption("propertyRace");

      // vertical container
      FlowLayoutApi vertical = getWidgetFactory().createFlowLayout(Orientation.VERTICAL);
      root.addChild(vertical);
      // The size must be set before setCenter, because the center is computed from the width and
      // height just assigned.
      vertical.setSize(root.getWidth(), root.getHeight());
      vertical.setGravity(Alignment.ALIGN_CENTER_HORIZONTAL_VERTICAL);
      vertical.setCenter(vertical.getWidth() * 0.5, vertical.getHeight() * 0.5);

      // Spin Container
      addSpinSection(vertical, vertical.getWidth() * 0.5, vertical.getHeight() * 0.5);

      // Example Container
      addExampleSection(vertical, vertical.getWidth() * 0.5, vertical.getHeight() * 0.5, race);

      // Points container
      addPointsTable(vertical, vertical.getWidth() * 0.5, vertical.getHeight() * 0.5, race);

      // The limit box is added only when hasMaxSpins() is true; it takes 35% of the root width and
      // 44% of the root height, and shows maxSpins as the badge text over its icon.
      if(hasMaxSpins()) {

         createDetailBox(vertical,
               0.35 * root.getWidth(),
               root.getHeight() * 0.44,
               RaceRulesPanel.LABEL_LIMIT_TITLE,
               RaceRulesPanel.LABEL_LIMIT_DESC,
               maxSpins,
               CellStyles.FontSize.SMALL);
      }

      // Called last, after all sections and the optional box have been added as children, so the
      // flow layout arranges the complete set.
      vertical.finish(true);
   }

   /**
    * Create details box
    */
   private ContainerWidget createDetailBox(BaseWidget root, double width, double height, int keyTitle, int keyDescription, String value, CellStyles.FontSize fontSize) {
      // Stacks a bold title, an icon and a description from top to bottom inside a container of
      // the given size. Each piece is placed with alignTo below the one before it. When a value is
      // given, a one-line bold label is laid over the icon.
      WidgetFactory wf = getWidgetFactory();
      ContainerWidget container = wf.createContainer(width, height);
      root.addChild(container);

      TextWidget title = wf.createTextWidget();
      container.addChild(title);
      title.setTextKey(keyTitle);
      CellStyles.applyStyle(title, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      title.setMaxLines(2);
      // The height is 10% above the measured text height, which is read after the style and key
      // are applied so that it reflects the large bold font.
      title.setSize(width, title.getTextHeight() * 1.1);
      title.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      title.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

      // This row serves only as a size reference: its height, 30% of the box height, sets the
      // icon's square size. For example, a box 440 high gives a 132 × 132 icon.
      AnchoredWidget valueInfo = wf.createRow(Orientation.HORIZONTAL);
      valueInfo.setSpacing(0.01 * width);
      valueInfo.setSize(width * 0.3, height * 0.3);

      IImageViewWidget icon = wf.createImage("max_spin_icon");
      container.addChild(icon);
      icon.setContentMode(2);
      icon.setSize(valueInfo.getHeight(), valueInfo.getHeight());
      // Places the icon 10 units below the title; the description below is placed 15 units below
      // the icon in the same way.
      icon.alignTo(title, 10.0, true);
      icon.finish();

      TextWidget info = wf.createTextWidget();
      container.addChild(info);
      info.setTextKey(keyDescription);
      CellStyles.applyStyle(info, CellStyles.FontSize.NORMAL);
      info.setMaxLines(4);
      // Four lines are allowed, and the height is 4.5 single-line heights, which leaves some room
      // below the last line.
      info.setSize(width, info.getTextHeight() * 4.5);
      info.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      info.setVerticalAlignment(Alignment.ALIGN_TOP);
      info.alignTo(icon, 15.0, true);

      // With a null value no badge is created, and the box shows only the title, icon and
      // description.
      if(value != null) {

         TextTags tag = wf.createLabel();
         container.addChild(tag);
         CellStyles.applyStyle(tag, fontSize, CellStyles.FontWeight.BOLD);
         tag.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
         tag.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
         tag.setTextColor(-10754306);
         tag.setText(value);
         tag.setMaxLines(1);

         // The badge is 70% of the icon's width and one text line high, and is placed starting
         // from the icon's top-left corner.
         tag.setSize(icon.getWidth() * 0.7, tag.getTextHeight());
         tag.placeAt(icon.getLeft(), icon.getTop(), 35);
         tag.finish();
      }

      return container;
   }

   /**
    * Draws a bordered table of two columns: a header, a column-title row, a subheader row with a
    * diamond image in the right column, then six score rows. Each row is chained below the
    * previous one with alignTo: left cells follow left cells and right cells follow right cells.
    * Thin strips act as the horizontal rule after each row, and three tall strips act as the
    * column borders.
    */
   private void addPointsTable(FlowLayoutApi root, double width, double height, Race race) {
      WidgetFactory wf = getWidgetFactory();
      ContainerWidget container = wf.createContainer(width, height);
      root.addChild(container);
      container.setTag(POINT_CONTAINER);

      // The left column is 35% and the right column 17.5% of the container width, so the table is
      // 52.5% wide and is centered by x = (W − left − right) / 2. With W = 1000, the columns are
      // 350 and 175 wide, and the table spans x = 237.5 to 762.5.
      double leftColumn = container.getWidth() * 0.35f;
      double rightColumn = container.getWidth() * 0.175;

      // points header
      TextWidget text = getWidgetFactory().createTextWidget();
      container.addChild(text);
      CellStyles.applyStyle(text, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      text.setTextKey(BigWinRulesController.LABEL_POINTS_HEADER);
      text.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text.setWidth(container.getWidth());
      // The header sits 3.2 of its own heights above the container's vertical middle. All three
      // sections use this formula and get containers of the same size, so their headers sit at the
      // same height within each section.
      text.setY(container.getHeight() / 2 - text.getHeight() * 3.2);

      // A strip 1 unit high and as wide as both columns, placed directly under the header, forms
      // the table's top border. Every later horizontal rule copies its width and x.
      ContainerWidget headerIndent = wf.createContainer(leftColumn + rightColumn, 1.0f);
      container.addChild(headerIndent);
      headerIndent.setBackgroundColor(-2130706433);
      headerIndent.alignTo(text, 0.0f, true);
      headerIndent.setX((container.getWidth() - leftColumn - rightColumn) / 2.0f);

      // The bold column title spans only the left column. It is aligned under the header, the same
      // as the top border, and starts at the table's left edge.
      TextTags tags = getWidgetFactory().createLabel();
      container.addChild(tags);
      CellStyles.applyStyle(tags, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
      tags.setTextKey(BigWinRulesController.LABEL_POINTS_WIN);
      tags.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.NORMAL) * fontScale);
      tags.setWidth(leftColumn);
      tags.alignTo(text, 0.0f, true);
      tags.setX((container.getWidth() - leftColumn - rightColumn) / 2.0f);
      tags.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

      // The left cell of the subheader row. Its x and width define the left column for every later
      // row, and the right cells start at its right edge.
      TextWidget points = getWidgetFactory().createTextWidget();
      container.addChild(points);
      CellStyles.applyStyle(points, CellStyles.FontSize.SMALL);
      points.setTextKey(BigWinRulesController.LABEL_POINTS_MULTI);
      points.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      points.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      points.setWidth(leftColumn);
      points.alignTo(tags, 0.0f, true);
      points.setX((container.getWidth() - leftColumn - rightColumn) / 2.0f);

      TextWidget second = getWidgetFactory().createTextWidget();
      container.addChild(second);
      CellStyles.applyStyle(second, CellStyles.FontSize.SMALL);
      second.setTextKey(BigWinRulesController.LABEL_POINTS_POINTS);
      second.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      second.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      second.setWidth(rightColumn);
      second.alignTo(tags, 0.0f, true);
      second.setX(points.getX() + points.getWidth());

      // The image is scaled to the column title's height while keeping its aspect ratio (width = w
      // / h × height). For example, a 40 × 20 image with a title height of 30 becomes 60 × 30. It
      // is placed above the right subheader cell and centered in the right column.
      IImageViewWidget image = getWidgetFactory().createImage(RaceUtils.getDiamondKey(race.raceType));
      container.addChild(image);
      image.setSize(image.getWidth() / image.getHeight() * tags.getHeight(), tags.getHeight());
      image.alignAbove(second, 0, true);
      image.setX(points.getRight() + rightColumn / 2.0f - image.getWidth() / 2.0f);

      // The rule under the subheader row. Each separator after it repeats this pattern and is
      // aligned under the right cell of its row.
      ContainerWidget headerLine = getWidgetFactory().createContainer(headerIndent.getWidth(), 1.0f);
      container.addChild(headerLine);
      headerLine.setBackgroundColor(-2130706433);
      headerLine.alignTo(second, 0.0f, true);
      headerLine.setX(headerIndent.getX());

      // Score rows 1 to 6 each repeat the same steps: the left cell goes under the previous left
      // cell at points.getX(), the right cell goes under the previous right cell at the left
      // column's right edge, and a separator goes under the right cell.
      TextWidget text1 = getWidgetFactory().createTextWidget();
      container.addChild(text1);
      text1.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_1_LEFT);
      CellStyles.applyStyle(text1, CellStyles.FontSize.SMALL);
      text1.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text1.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text1.setWidth(leftColumn);
      text1.alignTo(points, 0.0f, true);
      text1.setX(points.getX());

      TextWidget text11 = getWidgetFactory().createTextWidget();
      container.addChild(text11);
      text11.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_1_RIGHT);
      CellStyles.applyStyle(text11, CellStyles.FontSize.SMALL);
      text11.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text11.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text11.setWidth(rightColumn);
      text11.alignTo(points, 0.0f, true);
      text11.setX(points.getX() + points.getWidth());

      ContainerWidget headerLine1 = getWidgetFactory().createContainer(headerIndent.getWidth(), 1.0f);
      container.addChild(headerLine1);
      headerLine1.setBackgroundColor(-2130706433);
      headerLine1.alignTo(text11, 0.0f, true);
      headerLine1.setX(headerIndent.getX());

      TextWidget text2 = getWidgetFactory().createTextWidget();
      container.addChild(text2);
      text2.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_2_LEFT);
      CellStyles.applyStyle(text2, CellStyles.FontSize.SMALL);
      text2.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text2.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text2.setWidth(leftColumn);
      text2.alignTo(text1, 0.0f, true);
      text2.setX(points.getX());

      TextWidget text22 = getWidgetFactory().createTextWidget();
      container.addChild(text22);
      text22.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_2_RIGHT);
      CellStyles.applyStyle(text22, CellStyles.FontSize.SMALL);
      text22.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text22.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text22.setWidth(rightColumn);
      text22.alignTo(text11, 0.0f, true);
      text22.setX(points.getX() + points.getWidth());

      ContainerWidget headerLine2 = getWidgetFactory().createContainer(headerIndent.getWidth(), 1.0f);
      container.addChild(headerLine2);
      headerLine2.setBackgroundColor(-2130706433);
      headerLine2.alignTo(text22, 0.0f, true);
      headerLine2.setX(headerIndent.getX());

      TextWidget text3 = getWidgetFactory().createTextWidget();
      container.addChild(text3);
      text3.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_3_LEFT);
      CellStyles.applyStyle(text3, CellStyles.FontSize.SMALL);
      text3.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text3.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text3.setWidth(leftColumn);
      text3.alignTo(text2, 0.0f, true);
      text3.setX(points.getX());

      TextWidget text33 = getWidgetFactory().createTextWidget();
      container.addChild(text33);
      text33.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_3_RIGHT);
      CellStyles.applyStyle(text33, CellStyles.FontSize.SMALL);
      text33.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text33.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text33.setWidth(rightColumn);
      text33.alignTo(text22, 0.0f, true);
      text33.setX(points.getX() + points.getWidth());

      ContainerWidget headerLine3 = getWidgetFactory().createContainer(headerIndent.getWidth(), 1.0f);
      container.addChild(headerLine3);
      headerLine3.setBackgroundColor(-2130706433);
      headerLine3.alignTo(text33, 0.0f, true);
      headerLine3.setX(headerIndent.getX());

      TextWidget text4 = getWidgetFactory().createTextWidget();
      container.addChild(text4);
      text4.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_4_LEFT);
      CellStyles.applyStyle(text4, CellStyles.FontSize.SMALL);
      text4.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text4.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text4.setWidth(leftColumn);
      text4.alignTo(text3, 0.0f, true);
      text4.setX(points.getX());

      TextWidget text44 = getWidgetFactory().createTextWidget();
      container.addChild(text44);
      text44.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_4_RIGHT);
      CellStyles.applyStyle(text44, CellStyles.FontSize.SMALL);
      text44.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text44.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text44.setWidth(rightColumn);
      text44.alignTo(text33, 0.0f, true);
      text44.setX(points.getX() + points.getWidth());

      ContainerWidget headerLine4 = getWidgetFactory().createContainer(headerIndent.getWidth(), 1.0f);
      container.addChild(headerLine4);
      headerLine4.setBackgroundColor(-2130706433);
      headerLine4.alignTo(text44, 0.0f, true);
      headerLine4.setX(headerIndent.getX());

      TextWidget text5 = getWidgetFactory().createTextWidget();
      container.addChild(text5);
      text5.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_5_LEFT);
      CellStyles.applyStyle(text5, CellStyles.FontSize.SMALL);
      text5.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text5.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text5.setWidth(leftColumn);
      text5.alignTo(text4, 0.0f, true);
      text5.setX(points.getX());

      TextWidget text55 = getWidgetFactory().createTextWidget();
      container.addChild(text55);
      text55.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_5_RIGHT);
      CellStyles.applyStyle(text55, CellStyles.FontSize.SMALL);
      text55.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text55.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text55.setWidth(rightColumn);
      text55.alignTo(text44, 0.0f, true);
      text55.setX(points.getX() + points.getWidth());

      ContainerWidget headerLine5 = getWidgetFactory().createContainer(headerIndent.getWidth(), 1.0f);
      container.addChild(headerLine5);
      headerLine5.setBackgroundColor(-2130706433);
      headerLine5.alignTo(text55, 0.0f, true);
      headerLine5.setX(headerIndent.getX());

      TextWidget text6 = getWidgetFactory().createTextWidget();
      container.addChild(text6);
      text6.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_6_LEFT);
      CellStyles.applyStyle(text6, CellStyles.FontSize.SMALL);
      text6.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text6.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text6.setWidth(leftColumn);
      text6.alignTo(text5, 0.0f, true);
      text6.setX(points.getX());

      TextWidget text66 = getWidgetFactory().createTextWidget();
      container.addChild(text66);
      text66.setTextKey(BigWinRulesController.LABEL_POINTS_SCORE_6_RIGHT);
      CellStyles.applyStyle(text66, CellStyles.FontSize.SMALL);
      text66.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.SMALL) * fontScale);
      text66.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text66.setWidth(rightColumn);
      text66.alignTo(text55, 0.0f, true);
      text66.setX(points.getX() + points.getWidth());

      ContainerWidget headerLine6 = getWidgetFactory().createContainer(headerIndent.getWidth(), 1.0f);
      container.addChild(headerLine6);
      headerLine6.setBackgroundColor(-2130706433);
      headerLine6.alignTo(text66, 0.0f, true);
      headerLine6.setX(headerIndent.getX());

      // The vertical borders are as tall as six score rows plus the column-title and subheader
      // rows, and they start under the header. This height assumes every score row is as tall as
      // the last one.
      ContainerWidget leftLine = getWidgetFactory().createContainer(1.0f, text66.getHeight() * 6.0f + tags.getHeight() + points.getHeight());
      container.addChild(leftLine);
      leftLine.setBackgroundColor(-2130706433);
      leftLine.alignTo(text, 0.0f, true);
      leftLine.setX(headerLine6.getX());

      ContainerWidget middleLine = getWidgetFactory().createContainer(1.0f, text66.getHeight() * 6.0f + tags.getHeight() + points.getHeight());
      container.addChild(middleLine);
      middleLine.setBackgroundColor(-2130706433);
      middleLine.alignTo(text, 0.0f, true);
      // The middle border divides the columns. With W = 1000, the three borders fall at x = 237.5,
      // 587.5 and 762.5.
      middleLine.setX(leftLine.getX() + leftColumn);

      ContainerWidget rightLine = getWidgetFactory().createContainer(1.0f, text66.getHeight() * 6.0f + tags.getHeight() + points.getHeight());
      container.addChild(rightLine);
      rightLine.setBackgroundColor(-2130706433);
      rightLine.alignTo(text, 0.0f, true);
      rightLine.setX(leftLine.getX() + leftColumn + rightColumn);
   }

   /**
    * Builds the example equation "bet → win = points", with a row of titles above a row of values
    * and, when the race has the reward, a row of diamonds under the points label. Only vertical
    * positions are set here. Horizontal positions depend on measured text widths and are set by
    * alignExampleSection once the callbacks have supplied them.
    */
   private void addExampleSection(FlowLayoutApi root, double width, double height, Race race) {
      WidgetFactory wf = getWidgetFactory();

      // example container
      ContainerWidget container = wf.createContainer(width, height);
      root.addChild(container);
      container.setTag(EXAMPLE_CONTAINER);

      // example header
      TextWidget text = wf.createTextWidget();
      container.addChild(text);
      CellStyles.applyStyle(text, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      text.setTextKey(BigWinRulesController.LABEL_XAMPLE_HEADER);
      text.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      text.setWidth(container.getWidth());
      text.setY(container.getHeight() / 2 - text.getHeight() * 3.2);
      text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

      // example bet title
      TextWidget bet = wf.createTextWidget();
      container.addChild(bet);
      CellStyles.applyStyle(bet, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      bet.setTextKey(BigWinRulesController.LABEL_XAMPLE_BET);
      bet.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      // The bet title sits 20% of the header's height below the header.
      bet.alignTo(text, text.getHeight() * 0.2, true);
      bet.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

      // example bet value
      TextWidget betValue = wf.createTextWidget();
      container.addChild(betValue);
      CellStyles.applyStyle(betValue, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      betValue.setTextKey(BigWinRulesController.LABEL_XAMPLE_BET_VALUE);
      betValue.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      betValue.alignTo(bet, 0.0f, true);
      betValue.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

      // example win title
      TextTags winTitle = wf.createLabel();
      container.addChild(winTitle);
      CellStyles.applyStyle(winTitle, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
      winTitle.setTextKey(BigWinRulesController.LABEL_XAMPLE_WIN);
      winTitle.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      // The win title shares the bet title's y, and the win value shares the bet value's y, so the
      // titles form one row and the values another.
      winTitle.setY(bet.getY());
      winTitle.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

      // example win value
      TextTags winValue = wf.createLabel();
      container.addChild(winValue);
      CellStyles.applyStyle(winValue, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
      winValue.setTextKey(BigWinRulesController.LABEL_XAMPLE_WIN_VALUE);
      winValue.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      winValue.setY(betValue.getY());
      winValue.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);

      // example arrow
      IImageViewWidget image = wf.createImage("rules_arrow");
      container.addChild(image);
      image.setTag(IMAGE_EXAMPLE_ARROW);
      image.setSize(image.getWidth() / image.getHeight() * (CellStyles.getBaseSize() * 0.03), CellStyles.getBaseSize() * 0.03);
      // The arrow's height is 3% of the base size, with its width following the image's aspect
      // ratio. It is vertically centered on the bottom edge of the win title, which is the line
      // between the title row and the value row.
      image.setY(winTitle.getBottom() - image.getHeight() / 2.0f);

      // example equal
      IImageViewWidget equal = wf.createImage("rules_equal");
      container.addChild(equal);
      equal.setTag(IMAGE_EXAMPLE_EQUAL);
      equal.setSize(equal.getWidth() / equal.getHeight() * (CellStyles.getBaseSize() * 0.02), CellStyles.getBaseSize() * 0.02);
      // The equal sign is built the same way at 2% of the base size and centered on the same line.
      equal.setY(winTitle.getBottom() - equal.getHeight() / 2.0f);

      // example point
      TextWidget point = wf.createTextWidget();
      container.addChild(point);
      CellStyles.applyStyle(point, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      point.setTextKey(BigWinRulesController.LABEL_XAMPLE_POINT);
      point.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      // The points label sits on the title row and is limited to one line, because its measured
      // single-line width is used to place it.
      point.setY(bet.getY());
      point.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      point.setMaxLines(1);

      ContainerWidget diamonds = null;
      if(race != null) {
         // The reward's value string is parsed as the number of diamonds to draw; Integer.valueOf
         // throws NumberFormatException if that string is not an integer.
         Race.Reward reward = race.findReward("WBR_1_9");
         if(reward != null) {
            int times = Integer.valueOf(reward.value);
            // A count of zero or less skips the loop, so diamonds stays null and no diamond
            // container is added.
            for(int i = 0; i < times; i += 1) {
               final IImageViewWidget diamond = wf.createImage(RaceUtils.getDiamondKey(race.raceType));
               final double diamondHeight = point.getHeight();
               final double diamondWidth = diamond.getWidth() / diamond.getHeight() * diamondHeight;

               // The container is created on the first pass, because a diamond's scaled width is
               // known only once an image exists. Its width is times × diamondWidth. For example,
               // 3 diamonds with a point height of 30 and a 20 × 20 image give three 30 × 30
               // images at x = 0, 30 and 60 in a container 90 × 30.
               if(diamonds == null) {
                  diamonds = wf.createContainer(times * diamondWidth, diamondHeight);
               }

               diamonds.addChild(diamond);
               diamond.setSize(diamondWidth, diamondHeight);
               diamond.setX(diamond.getWidth() * i);
            }
         }
      }

      // The diamond row is placed under the points label and tagged, so that alignExampleSection
      // can center it in the same slot as the label.
      if(diamonds != null) {

         container.addChild(diamonds);

         diamonds.setTag(CONTAINER_EXAMPLE_DIAMONTS);
         diamonds.alignTo(point, 0, true);
      }

      // description
      TextWidget desc = wf.createTextWidget();
      container.addChild(desc);
      CellStyles.applyStyle(desc, CellStyles.FontSize.NORMAL);
      desc.setTextKey(BigWinRulesController.LABEL_XAMPLE_DESC);
      desc.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      desc.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.NORMAL) * fontScale * 4);
      // The description starts below the value row, with a gap of 20% of the points label's
      // height.
      desc.setY(betValue.getBottom() + point.getHeight() * 0.2);
      desc.setWidth(container.getWidth() * 0.7);
      desc.setMaxLines(4);
      desc.finish();
   }

   /**
    * Builds the spin row "bet → win" under its header, followed by a description. Here the arrow
    * and win label get only provisional x positions; alignSpinSection centers the whole row once
    * the strings are known.
    */
   private void addSpinSection(FlowLayoutApi root, double width, double height) {

      WidgetFactory wf = getWidgetFactory();

      // create spin container
      ContainerWidget container = wf.createContainer(width, height);
      root.addChild(container);
      container.setTag(SPIN_CONTAINER);

      // spin header
      TextWidget text = wf.createTextWidget();
      container.addChild(text);
      CellStyles.applyStyle(text, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      text.setTextKey(BigWinRulesController.LABEL_SPIN_HEADER);
      text.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      text.setWidth(container.getWidth());
      text.setY(container.getHeight() / 2 - text.getHeight() * 3.2);

      // spin bet title
      TextWidget title = wf.createTextWidget();
      container.addChild(title);
      CellStyles.applyStyle(title, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
      title.setTextKey(BigWinRulesController.LABEL_SPIN_BET);
      title.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      // The bet title sits below the header with a gap of 0.7 of its own height; the win label
      // copies its y to share the row.
      title.setY(text.getBottom() + title.getHeight() * 0.7);
      title.setHorizontalAlignment(Alignment.ALIGN_RIGHT);

      // arrow
      IImageViewWidget image = wf.createImage("rules_arrow");
      container.addChild(image);
      image.setTag(IMAGE_SPIN_ARROW);
      image.setSize(image.getWidth() / image.getHeight() * (CellStyles.getBaseSize() * 0.03), CellStyles.getBaseSize() * 0.03);
      // The arrow is placed from the container's left and the title's top; alignSpinSection later
      // replaces its x.
      image.placeAt(container.getLeft(), title.getTop(), 35);

      // spin win title
      TextTags result = wf.createLabel();
      container.addChild(result);
      CellStyles.applyStyle(result, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.MESSAGEBOX_YELLOW);
      result.setTextKey(BigWinRulesController.LABEL_SPIN_WIN);
      result.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.LARGE) * fontScale);
      // The win label is given its measured width now, so it has a usable width before any
      // callback runs.
      result.setWidth(result.measure(wf).width);
      result.setY(title.getY());
      result.setHorizontalAlignment(Alignment.ALIGN_LEFT);

      // description
      TextWidget desc = wf.createTextWidget();
      container.addChild(desc);
      CellStyles.applyStyle(desc, CellStyles.FontSize.NORMAL);
      desc.setTextKey(BigWinRulesController.LABEL_SPIN_DESC);
      desc.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
      desc.setFontSize(CellStyles.getFontSize(CellStyles.FontSize.NORMAL) * fontScale * 4);
      // The description sits below the bet row, with the same 0.7-title-height gap that is used
      // above the row.
      desc.setY(title.getBottom() + title.getHeight() * 0.7);
      desc.setWidth(container.getWidth() * 0.7);
      desc.setMaxLines(4);
      desc.finish();
   }

   /**
    * Runs the base handling first, then updates the layout when one of the watched labels receives
    * a non-empty string. When no root widget exists yet, there is nothing to lay out and it
    * returns at once.
    */
   @Override
   public void onStringProperty(ControllerFacade controller, int id, String value) {
      super.onStringProperty(controller, id, value);

      Widget root = getRootWidget();
      if(root == null) {
         return;
      }

      // Empty strings are ignored, so a stored width is updated only by real text.
      if(id == BigWinRulesController.LABEL_SPIN_BET && !value.isEmpty()) {
         alignSpinSection(root);
      } else if(id == BigWinRulesController.LABEL_XAMPLE_POINT && !value.isEmpty()) {
         // The points label is resized to its measured width, and that width is stored for the
         // gated example alignment; the bet branch below does the same for the bet title.
         TextWidget point = (TextWidget) root.findWidget(BigWinRulesController.LABEL_XAMPLE_POINT);
         examplePointsWidth = point.measure(getWidgetFactory()).width;
         point.setWidth(examplePointsWidth);

         alignExampleSection(root);
      } else if(id == BigWinRulesController.LABEL_XAMPLE_BET && !value.isEmpty()) {
         TextWidget bet = (TextWidget) root.findWidget(BigWinRulesController.LABEL_XAMPLE_BET);
         exampleBetWidth = bet.measure(getWidgetFactory()).width;
         bet.setWidth(exampleBetWidth);

         alignExampleSection(root);
      }
   }

   /**
    * Handles the win labels in the same way onStringProperty handles the bet and points labels. It
    * returns false only when there is no root widget yet, and otherwise true, regardless of which
    * id arrived. The base method's result is not used.
    */
   @Override
   public boolean handleTextInput(ControllerFacade controller, int id, String value) {
      super.handleTextInput(controller, id, value);

      Widget root = getRootWidget();
      if(root == null) {
         return false;
      }

      if(id == BigWinRulesController.LABEL_SPIN_WIN && !value.isEmpty()) {
         alignSpinSection(root);
      } else if(id == BigWinRulesController.LABEL_XAMPLE_WIN && !value.isEmpty()) {
         TextTags win = (TextTags) root.findWidget(BigWinRulesController.LABEL_XAMPLE_WIN);
         exampleWinWidth = win.measure(getWidgetFactory()).width;
         win.setWidth(exampleWinWidth);

         alignExampleSection(root);
      }

      return true;
   }

   /**
    * Lays out the example row horizontally. Each slot is as wide as the larger of its title and
    * value; the points slot also counts the diamond row. The four gaps are bet–arrow, arrow–win,
    * win–equal and equal–points, and the whole row is centered in the container.
    */
   private void alignExampleSection(Widget root) {

      // wait until all strings are measured
      if(!(exampleWinWidth > 0.0 && exampleBetWidth > 0.0 && examplePointsWidth > 0.0)) {
         return;
      }

      TextWidget betTitle = (TextWidget) root.findWidget(BigWinRulesController.LABEL_XAMPLE_BET);
      TextWidget betValue = (TextWidget) root.findWidget(BigWinRulesController.LABEL_XAMPLE_BET_VALUE);
      TextTags winTitle = (TextTags) root.findWidget(BigWinRulesController.LABEL_XAMPLE_WIN);
      TextTags winValue = (TextTags) root.findWidget(BigWinRulesController.LABEL_XAMPLE_WIN_VALUE);
      TextWidget point = (TextWidget) root.findWidget(BigWinRulesController.LABEL_XAMPLE_POINT);
      IImageViewWidget arrow = (IImageViewWidget) root.findWidget(IMAGE_EXAMPLE_ARROW);
      IImageViewWidget equal = (IImageViewWidget) root.findWidget(IMAGE_EXAMPLE_EQUAL);
      ContainerWidget diamonds = (ContainerWidget) root.findWidget(CONTAINER_EXAMPLE_DIAMONTS);

      ContainerWidget container = (ContainerWidget) root.findWidget(EXAMPLE_CONTAINER);
      double spacing = CellStyles.getSpacing() * 0.8;

      // center the whole row in the container
      final double betWidth = Math.max(exampleBetWidth, betValue.getWidth());
      final double winWidth = Math.max(exampleWinWidth, winValue.getWidth());
      final double pointWidth = diamonds != null ? Math.max(examplePointsWidth, diamonds.getWidth()) : examplePointsWidth;

      double totalWidth = (betWidth + winWidth + pointWidth + equal.getWidth() + arrow.getWidth() + spacing * 4);
      // Example: container 1000, spacing 10, bet 100, win 120, point 80, equal 20, arrow 30 gives
      // a total of 390. The row starts at 305, so the arrow is at x = 415 (right edge 445), and
      // the equal sign is at x = 445 + 120 + 20 = 585 (right edge 605).
      arrow.setX(container.getWidth() / 2 - totalWidth / 2 + betWidth + spacing);
      equal.setX(arrow.getRight() + winWidth + spacing * 2.0);

      // center the win between the arrow and the equal sign
      winTitle.setX((arrow.getRight() + equal.getX()) / 2 - winTitle.getWidth() / 2);
      // The win value is measured again before centering, so the center uses the real width of its
      // current text.
      winValue.setWidth(winValue.measure(getWidgetFactory()).width);
      winValue.setX((arrow.getRight() + equal.getX()) / 2 - (winValue.getWidth()) / 2);

      // place the bet left of the arrow
      betTitle.setX(arrow.getX() - spacing - betWidth / 2 - betTitle.getWidth() / 2);
      betValue.setWidth(betValue.measure(getWidgetFactory()).width);
      betValue.setX(arrow.getX() - spacing - betWidth / 2 - betValue.getWidth() / 2);

      // place the points right of the equal sign
      point.setX(equal.getRight() + spacing + pointWidth / 2 - point.getWidth() / 2);
      if(diamonds != null) {
         diamonds.setX(equal.getRight() + spacing + pointWidth / 2 - diamonds.getWidth() / 2);
      }

      // reset, so the section is realigned only after all texts are measured again
      exampleWinWidth = 0.0f;
      exampleBetWidth = 0.0f;
      examplePointsWidth = 0.0f;
   }

   /**
    * Centers the spin row. It has no measurement gate, so it runs whenever the bet or win string
    * arrives. Both texts get 110% of their measured width, and the arrow's width is taken from its
    * placeholder image. Example: container 1000, title 200 → 220, result 100 → 110, arrow 40,
    * spacing 20 give a total of 390. The title is at x = 305, the arrow at 535, and the result at
    * 585, so the row ends at 695.
    */
   private void alignSpinSection(Widget root) {

      ContainerWidget container = (ContainerWidget) root.findWidget(SPIN_CONTAINER);
      TextWidget title = (TextWidget) root.findWidget(BigWinRulesController.LABEL_SPIN_BET);
      TextTags result = (TextTags) root.findWidget(BigWinRulesController.LABEL_SPIN_WIN);
      IImageViewWidget arrow = (IImageViewWidget) root.findWidget(IMAGE_SPIN_ARROW);

      // align the text
      title.setWidth(title.measure(getWidgetFactory()).width * 1.1);
      result.setWidth(result.measure(getWidgetFactory()).width * 1.1);

      // The total includes one full spacing, split into two halves: one between the title and the
      // arrow, and one between the arrow and the result.
      double totalWidth = result.getWidth() + title.getWidth() + arrow.getPlaceholderImage().width + CellStyles.getSpacing();
      title.setX((container.getWidth() - totalWidth) / 2);
      arrow.setX(title.getX() + title.getWidth() + CellStyles.getSpacing() / 2.0);
      result.setX(arrow.getX() + arrow.getPlaceholderImage().width + CellStyles.getSpacing() / 2.0);
   }
}
