/*
 * Shows one transaction history row as a two-by-two grid of texts over a background image: title
 * top left, type top right, date bottom left, id bottom right. createView builds the widgets and
 * keeps them in fields, and bindView writes into those fields, so createView must run first on the
 * same instance. bindView handles ExtendedRecord and PurchasedBooster data. Any other data leaves
 * the texts from the previous bind in place.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.models.PurchasedBooster;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Date;

public class TransactionListItem extends ItemBase
{
	/**
	 * String keys resolved through lookupInContext: the id prefix here and the suffix after the
	 * balance amount below.
	 */
	private final static String ID_TEXT = "loc_trans_id";
	private final static String VC_TEXT = "loc_trans_vc";

	/**
	 * Set in createView and reused by every bindView on this instance.
	 */
	private TextTags titleText;
	private TextWidget dateText;
	private TextWidget typeText;
	private TextWidget idText;

	/**
	 * amountColor picks one of these three by the sign of an amount: negative, positive or zero.
	 */
	private static final int COLOR_PAYIN = 0xFF0C6BC7;
	private static final int COLOR_PAYOUT = 0xFF0CC76B;
	private static final int COLOR_NEUTRAL = 0xFF88CB3E;

	@Override public Widget createView(DSize size, int flags)
	{
		WidgetFactory wf = getWidgetFactory();
		// Row height is two text lines of the cell style.
		double height = CellStyles.getLineHeight(2);
		ContainerWidget cont = wf.createContainer(size.width, height);
		IImageViewWidget bg = wf.createImage("twist_overview_listitem_bg");
		cont.addChild(bg);
		bg.setWidth(cont.getWidth());
		bg.setHeight(cont.getHeight());
		bg.setContentMode(2);

		// Inner container holding the grid. The texts take halves of its width and 60% or 40% of
		// its height.
		ContainerWidget rx = wf.createContainer(cont.getWidth() * 0.95, cont.getHeight() * 0.8);
		cont.addChild(rx);

		// lay out the inner container before its children are positioned
		rx.invalidate();
		rx.updateLayout();

		titleText = wf.createTextTags();
		rx.addChild(titleText);
		
		CellStyles.applyStyle(titleText, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD, CellStyles.TextColor.HIGHLIGHT);
		titleText.setId(TransactionHistoryState.LABEL_TWISTS);
		titleText.setWidth(rx.getWidth() * 0.5);
		titleText.setHeight(rx.getHeight() * 0.6);
		titleText.setHorizontalAlignment(Alignment.ALIGN_LEFT);
		titleText.setLayoutFlags(Alignment.ALIGN_CENTER_VERTICAL);
		
		dateText = wf.createText();
		rx.addChild(dateText);
		CellStyles.applyStyle(dateText, CellStyles.FontSize.NORMAL);
		dateText.setId(TransactionHistoryState.LABEL_DATE);
		dateText.setWidth(rx.getWidth() * 0.5);
		dateText.setHeight(rx.getHeight() * 0.4);
		// The date is pushed down by the container height minus its own height, so it fills the
		// lower 40%. With an inner height of 80 it sits at y 48.
		dateText.offsetY(rx.getHeight() - dateText.getHeight());
		dateText.setLayoutFlags(Alignment.ALIGN_CENTER_VERTICAL);
		dateText.setTextColor(0xFF888888);

		typeText = wf.createText();
		rx.addChild(typeText);
		CellStyles.applyStyle(typeText, CellStyles.FontSize.LARGE, CellStyles.FontWeight.BOLD);
		typeText.setId(TransactionHistoryState.LABEL_TYPE);
		typeText.setWidth(rx.getWidth() * 0.5);
		typeText.setHeight(rx.getHeight() * 0.6);
		// The right column starts where the title's half width ends.
		typeText.setX(titleText.getWidth());
		typeText.setHorizontalAlignment(Alignment.ALIGN_RIGHT);
		typeText.setLayoutFlags(Alignment.ALIGN_CENTER_VERTICAL);

		idText = wf.createText();
		rx.addChild(idText);
		CellStyles.applyStyle(idText, CellStyles.FontSize.NORMAL);
		idText.setId(TransactionHistoryState.LABEL_ID);
		idText.setWidth(rx.getWidth() * 0.5);
		idText.setHeight(rx.getHeight() * 0.4);
		// The id text uses the same right-column and bottom-row placement as typeText and
		// dateText.
		idText.setX(dateText.getWidth());
		idText.offsetY(rx.getHeight() - idText.getHeight());
		idText.setHorizontalAlignment(Alignment.ALIGN_RIGHT);
		idText.setLayoutFlags(Alignment.ALIGN_CENTER_VERTICAL);
		idText.setTextColor(0xFF888888);
		return cont;
	}

	@Override public void bindView(Object view, Object data, int position, int flags)
	{
		final BalanceFormatter nf = getContext().getBalanceFormatter();
		StringLookup sl = getStrings();
		if (data instanceof ExtendedRecord)
		{
			ExtendedRecord record = (ExtendedRecord) data;
			// Title is the owner's funMoney formatted as a balance, followed by the localized
			// suffix.
			String resultText = nf.formatBalance(record.getOwner().funMoney, false) + " " + sl.lookupInContext(VC_TEXT);
			this.titleText.setText(resultText);
			
			Date date = record.getDate();
			// A missing date is shown as empty text.
			String dateString = date != null ? DateUtils.formatDateRange(date, DateFormatting.DateStyle.FULL, DateFormatting.DateStyle.MEDIUM) : "";
			this.dateText.setText(dateString);
			this.typeText.setText(record.getLabel());
			// Type colour follows the sign of funMoney: −500 gives COLOR_PAYIN, 500 gives
			// COLOR_PAYOUT and 0 gives COLOR_NEUTRAL.
			this.typeText.setTextColor(amountColor(record.getOwner().funMoney));
			this.idText.setText(sl.lookupInContext(ID_TEXT) + " " + record.getEndValue().toString());
		}
		else if (data instanceof PurchasedBooster)
		{
			PurchasedBooster record = (PurchasedBooster) data;
			// durationInMinutes is turned into seconds and cast to long, so 90 minutes becomes
			// 5400. The day and hour unit words are looked up and upper-cased before formatting.
			final String strDay = AdvantageHelper.formatTimestampSecondsDetailed((long) (record.durationInMinutes*60), 
					sl.lookupInContext("loc_day").toUpperCase(), sl.lookupInContext("loc_days").toUpperCase(), 
					sl.lookupInContext("loc_hour").toUpperCase(), sl.lookupInContext("loc_hours").toUpperCase(), true);
			titleText.setText(strDay);
			
			Date date = record.paidDate;
			String dateString = date != null ? DateUtils.formatDateRange(date, DateFormatting.DateStyle.FULL, DateFormatting.DateStyle.MEDIUM) : "";
			dateText.setText(dateString);
			typeText.setText(boosterTypeLabel(record.boosterTypeId));
			// Booster purchases always use the neutral colour, since 0 matches neither sign
			// branch.
			typeText.setTextColor(amountColor(0L));
			idText.setText(sl.lookupInContext(ID_TEXT) + " " + record.transactionId);
		}		
		
	}

	/**
	 * Maps the two known booster types to localized labels. Null or any other type yields an empty
	 * label.
	 */
	private String boosterTypeLabel(Booster.BoosterType booster)
	{
		if (booster != null)
		{
			switch (booster)
			{
				case TimeBonus: return getStrings().lookupInContext("loc_timebonus_booster");
				case Xp:        return getStrings().lookupInContext("loc_xp_booster");
				default:        break;
			}
		}
		return "";
	}
	
	private int amountColor(long amount)
	{
		if (amount < 0)
		{
			return COLOR_PAYIN;
		}
		else if (amount > 0)
		{
			return COLOR_PAYOUT;
		}
		else
		{
			return COLOR_NEUTRAL;
		}
	}
}
