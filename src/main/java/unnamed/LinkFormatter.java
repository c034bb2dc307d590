package unnamed;

/**
 * Fills an html template with the current text and link colors and a message.
 */
public abstract class LinkFormatter {

    private final String template; // html template with [TEXTCOLOR], [LINKCOLOR] and [TEXT] placeholders

    LinkFormatter(AppConfig resLoader,
                  LocaleProvider localeProvider,
                  StringLookup labelProvider) { // strings

        // The template is loaded once per instance; colors are read from CellStyles on every
        // applyLinkColors call.
        template = resLoader.getWebviewHtml(
                localeProvider.getDeviceClass(),
                labelProvider
        );
    }

    public String applyLinkColors(String msg) {
        // Masking with 0xFFFFFF drops alpha: 0xFF3366CC gives "3366cc". The value is
        // zero-padded to six digits, so 0x0000FF gives "0000ff".
        String colorTheme = String.format("%06x", CellStyles.getColor(CellStyles.TextRole.LINK) & 0xFFFFFF);
        String textColor = String.format("%06x", CellStyles.getColor(CellStyles.TextRole.TEXT) & 0xFFFFFF);

        String final_msg = this.template;

        final_msg = final_msg.replace("[TEXTCOLOR]", textColor);
        final_msg = final_msg.replace("[LINKCOLOR]", colorTheme);
        // The message goes in last so placeholder text inside it is not substituted.
        final_msg = final_msg.replace("[TEXT]", msg);

        return final_msg;
    }

    public abstract InputValidator getLinkHandler();

}
