/*
 * Renders html through the base formatter and supplies a link handler that opens http and https
 * links in a viewing activity and turns mailto links into a send-email intent; any other link is
 * left to the caller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

public class ClickableLinkFormatter extends LinkFormatter {
    private final InputValidator linkHandler;

    public ClickableLinkFormatter(AppConfig resLoader, LocaleProvider localeProvider,
                                  StringLookup labelProvider,
                                  final Context context) { // used to start activities

        // the base class loads the html template that applyLinkColors fills in
        super(resLoader, localeProvider, labelProvider);

        // The handler captures the constructor's context, so each link it handles starts an
        // activity from that context.
        this.linkHandler = new InputValidator() {

            // return true if handled, false if not handled
            @Override
            public boolean validate(int elementId, String linkHref) {
                if (linkHref != null) {
                    if (linkHref.startsWith("http://") || linkHref.startsWith("https://")) {
                        Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkHref));
                        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                        // Activity, and Android refuses to start an activity from a non-Activity
                        // context without it.
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(openIntent);
                        return true;
                    }
                    if (linkHref.startsWith("mailto:")) {
                        // MailTo.parse splits the link into recipient, body, subject and cc, which
                        // become the intent extras below.
                        MailTo mailToPayload = MailTo.parse(linkHref);
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL takes an array of addresses, so the single recipient is
                        // wrapped in a one-element array.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailToPayload.getTo()});
                        emailIntent.putExtra(Intent.EXTRA_TEXT, mailToPayload.getBody());
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailToPayload.getSubject());
                        emailIntent.putExtra(Intent.EXTRA_CC, mailToPayload.getCc());
                        // The message/rfc822 type limits the chooser to apps that handle email.
                        emailIntent.setType("message/rfc822");
                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(emailIntent);
                        return true;
                    }
                }
                // A null href or any other scheme returns false, so the caller handles the link.
                return false;
            }
        };
    }

    @Override
    public InputValidator getLinkHandler() {
        return this.linkHandler;
    }
}
