package unnamed;

/**
 * Interface for any component that presents content to the user.
 */
public interface DisplayContent {
    /**
     * Gets the title of this displayed content.
     * @return the title
     */
    String getTitle();
    /**
     * Gets the body of this displayed content.
     * @return the body
     */
    String getBody();
    /**
     * Gets the image URL of this displayed content.
     * @return the image url
     */
    String getImageUrl();
    /**
     * Gets the button caption of this displayed content.
     * @return the button text
     */
    String getButtonText();
}
