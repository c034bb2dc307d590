package unnamed;

/**
 * An in-game notification banner: its text, the badge (icon image and optional text) and the
 * background image; a wide icon keeps the badge's own aspect ratio.
 */
public class GameNotification {
	private final String text;
	private final String badgeImage;
	private final String badgeText;
	private final String image;
	private final boolean wideIcon;

	public GameNotification(String text, String badgeImage, String badgeText, String image, boolean wideIcon) {
		this.text = text;
		this.badgeImage = badgeImage;
		this.badgeText = badgeText;
		this.image = image;
		this.wideIcon = wideIcon;
	}

	public String getText() {
		return text;
	}

	public String getBadgeImage() {
		return badgeImage;
	}

	public String getBadgeText() {
		return badgeText;
	}

	public String getImage() {
		return image;
	}

	public boolean isWideIcon() {
		return wideIcon;
	}
}
