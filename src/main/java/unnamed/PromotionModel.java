/*
 * Holds one promotion, built either from server PromotionData or locally from just an id, button
 * text, text and action. Only setActive changes a model after construction. The category string
 * drives the kind checks, which look for the LOC_ markers as substrings. equals and hashCode cover
 * every field except active, so toggling active does not change how a model compares or hashes.
 */
package unnamed;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class PromotionModel {
	
	private final String text;
	private String subtitle;
	private String detail;
	private String category = "";
	private final String actionUrl;
	private String imageUrl;
	private String endDate;
	private String buttonText;
	private final int promotionId;
	private String extra;
	private String title;
	private boolean checked;
	private Vector<Integer> gameIds;
	private String shortName;
	private String overviewText;
	private String popupType;
	private String iconKey;
	private String iconUrl;
	private final boolean hasGames;
	private boolean active;

	/**
	 * Local banners get the teaser category and no image, title or game ids. isTeaser therefore
	 * holds whenever their button text is non-empty, and a tap goes through the parsed action
	 * rather than the popup.
	 */
	private PromotionModel(int id, String buttonText, String text, String action) {
		promotionId = id;
		this.text = text;
		actionUrl = action;
		this.buttonText = buttonText;
		category = LOC_LOBBY_TEASER;
		hasGames = false;
	}

	protected PromotionModel(PromotionData data) {
		promotionId = data.crmCampaignId;
		text = data.text;
		actionUrl = data.actionUrl;
		imageUrl = data.imageUrl;
		buttonText = data.buttonText;
		subtitle = data.subtitle;
		detail = data.detail;
		endDate = data.endTime;
		title = data.title;
		extra = data.extra;
		gameIds = data.games;
		// The category is lower-cased with the root locale, so the contains checks against the
		// lower-case markers match whatever casing the server sends. hasGames is fixed here from
		// the game list.
		category = data.category.toLowerCase(Locale.ROOT);
		shortName = data.shortName;
		overviewText = data.overviewText;
		popupType = data.popupType;
		iconKey = data.iconKey;
		iconUrl = data.iconUrl;
		hasGames = !ListUtils.isEmpty(data.games);
		active = false;
	}

	public static PromotionModel create(int id, String buttonText, String text, String action){
		return new PromotionModel(id, buttonText, text, action);
	}

	public static PromotionModel fromData(PromotionData data){
		return new PromotionModel(data);
	}

	public String getIconKey() {
		return iconKey;
	}
	public String getIconUrl() {
		return iconUrl;
	}

	public String getShortName() {
		return shortName;
	}

	public String getOverviewText() {
		return overviewText;
	}

	public String getPopupType() {
		return popupType;
	}

	public String getText() {
		return text;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getDetail() {
		return detail;
	}

	public void setActive(boolean active){
		this.active = active;
	}
	
	public boolean isActive(){
		return active;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getActionUrl() {
		return actionUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getEndDate() {
		return endDate;
	}

	public int getPromotionId() {
		return promotionId;
	}

	public String getButtonText() {
		return buttonText;
	}
	
	public List<Integer> getGameIds() {
		return gameIds;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PromotionModel that = (PromotionModel) o;

		// Every field except active is compared; gameIds, a Vector, compares element by element.
		if (hasGames != that.hasGames) return false;
		if (promotionId != that.promotionId) return false;
		if (checked != that.checked) return false;
		if (text != null ? !text.equals(that.text) : that.text != null) return false;
		if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null) return false;
		if (detail != null ? !detail.equals(that.detail) : that.detail != null) return false;
		if (category != null ? !category.equals(that.category) : that.category != null) return false;
		if (actionUrl != null ? !actionUrl.equals(that.actionUrl) : that.actionUrl != null) return false;
		if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) return false;
		if (endDate != null ? !endDate.equals(that.endDate) : that.endDate != null) return false;
		if (buttonText != null ? !buttonText.equals(that.buttonText) : that.buttonText != null) return false;
		if (extra != null ? !extra.equals(that.extra) : that.extra != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (gameIds != null ? !gameIds.equals(that.gameIds) : that.gameIds != null) return false;
		if (shortName != null ? !shortName.equals(that.shortName) : that.shortName != null) return false;
		if (overviewText != null ? !overviewText.equals(that.overviewText) : that.overviewText != null) return false;
		if (iconKey != null ? !iconKey.equals(that.iconKey) : that.iconKey != null) return false;
		if (iconUrl != null ? !iconUrl.equals(that.iconUrl) : that.iconUrl != null) return false;
		return !(popupType != null ? !popupType.equals(that.popupType) : that.popupType != null);

	}

	@Override
	public int hashCode() {
		// Built from the same fields that equals compares, so equal models hash alike.
		int result = text != null ? text.hashCode() : 0;
		result = 31 * result + (hasGames ? 1 : 0);
		result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
		result = 31 * result + (detail != null ? detail.hashCode() : 0);
		result = 31 * result + (category != null ? category.hashCode() : 0);
		result = 31 * result + (actionUrl != null ? actionUrl.hashCode() : 0);
		result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
		result = 31 * result + promotionId;
		result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
		result = 31 * result + (buttonText != null ? buttonText.hashCode() : 0);
		result = 31 * result + (extra != null ? extra.hashCode() : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (checked ? 1 : 0);
		result = 31 * result + (gameIds != null ? gameIds.hashCode() : 0);
		result = 31 * result + (shortName != null ? shortName.hashCode() : 0);
		result = 31 * result + (overviewText != null ? overviewText.hashCode() : 0);
		result = 31 * result + (iconKey != null ? iconKey.hashCode() : 0);
		result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
		result = 31 * result + (popupType != null ? popupType.hashCode() : 0);
		return result;
	}

	public boolean isFirstPurchase(){
		// Both sides are lower-cased, so, for example, a category of app.FirstPurchase.offer
		// matches.
		return category!=null &&
				category.toLowerCase(Locale.ROOT).contains(LOC_FIRST_PURCHASE.toLowerCase(Locale.ROOT));
	}

	public boolean isTeaser() {
		// Unlike isFirstPurchase, this match is case-sensitive.
		return buttonText!=null && !buttonText.isEmpty() && category!=null && category.contains(LOC_LOBBY_TEASER);
	}

	public boolean isPopup() {
		return title!=null && !title.isEmpty() && category!=null && category.contains(LOC_LOBBY_POPUP);
	}

	/**
	 * True only when the category names an event overview and overview text exists, unless the
	 * category also names an event popup and the short name is null. For example, a category
	 * holding both markers with no short name answers false even when overview text exists.
	 */
	public boolean isEventOverview() {
		if (category==null)
			return false;
		boolean eventOver = category.contains(LOC_LOBBY_EVENT_OVERVIEW) && overviewText!=null;
		boolean eventPopup = !(category.contains(LOC_LOBBY_EVENT_POPUP) && shortName==null);
		return eventOver && eventPopup;
	}

	public boolean hasGames(){
		return hasGames;
	}

	/**
	 * These are category markers. One category may hold several, since every check uses contains.
	 */
	public static final String
		LOC_SILENT = "app.silent",
		LOC_LOBBY_TEASER = "app.lobby.teaser",
		LOC_LOBBY_POPUP = "app.lobby.popup",
		LOC_LOBBY_EVENT_OVERVIEW = "app.lobby.event.overview",
		LOC_LOBBY_EVENT_POPUP = "app.lobby.event.popup",
		LOC_FIRST_PURCHASE = "app.firstpurchase";
}
