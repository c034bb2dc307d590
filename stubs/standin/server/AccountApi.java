// Part of the stand-in server for the app's backends: the NRGS account calls of the profile and login-help screens
// (change password and e-mail, confirm e-mail, security question, personal settings, forgotten password),
// computed from the request and the players NrgsApi keeps.
package standin.server;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/** Answers the account paths (after "/api/", version suffix dropped); null for any other path. */
public class AccountApi {
    static final String[][] QUESTIONS = {{"PET", "Name of your first pet?"}, {"CITY", "City you were born in?"}, {"SCHOOL", "Name of your first school?"}};
    /** Per player: securityQuestion, securityAnswer, emailConfirmed. */
    public static final Map<NrgsApi.Player, JsonObject> extra = Collections.synchronizedMap(new WeakHashMap<>());
    /** Confirmation keys of changed e-mail addresses. */
    public static final Map<String, NrgsApi.Player> confirmKeys = Collections.synchronizedMap(new java.util.HashMap<>());

    static Reply answer(NrgsApi api, String path, Call c, NrgsApi.Player p) {
        JsonObject b = c.json();
        if (path.equals("forgotPassword")) {
            String nickname = str(b, "nickname"), email = str(b, "email");
            for (NrgsApi.Player q : api.players.values()) {
                if (q.nickname != null && q.nickname.equalsIgnoreCase(nickname) && q.email != null && q.email.equalsIgnoreCase(email)) {
                    return Reply.ok(msg("We have sent a link to reset your password to " + q.email + "."));
                }
            }
            return Reply.error(404, "PlayerNotFound", "no account with this nickname and e-mail");
        }
        if (path.equals("confirmEmail")) {
            NrgsApi.Player q = confirmKeys.remove(str(b, "key"));
            if (q == null) return Reply.error(400, "InvalidKey", "unknown or used confirmation key");
            of(q).addProperty("emailConfirmed", true);
            api.bonus.emailConfirmed(q);
            return Reply.ok(new JsonObject());
        }
        if (path.equals("securityQuestions")) { // asked on the register form too, before there is an account
            JsonObject qs = new JsonObject();
            for (String[] q : QUESTIONS) qs.addProperty(q[0], q[1]);
            JsonObject o = new JsonObject();
            o.add("securityQuestions", qs);
            return Reply.ok(o);
        }
        if (p == null || !(path.equals("changePassword") || path.equals("changeEmail")
                || path.equals("personalSettings/securityQuestion") || path.equals("personalSettingsGT"))) return null;
        switch (path) {
            case "changePassword":
                if (p.password == null || !p.password.equals(str(b, "password"))) return Reply.error(400, "InvalidPassword", "the current password is wrong");
                if (str(b, "newPassword") == null || str(b, "newPassword").length() < 5) return Reply.error(400, "InvalidNewPassword", "the new password is too short");
                p.password = str(b, "newPassword");
                return Reply.ok(new JsonObject());
            case "changeEmail":
                if ("GET".equals(c.method)) return Reply.ok(text("email", p.email));
                String email = str(b, "email");
                if (email == null || !email.contains("@")) return Reply.error(400, "InvalidEmail", "not an e-mail address");
                p.email = email;
                of(p).addProperty("emailConfirmed", false);
                String key = UUID.randomUUID().toString();
                confirmKeys.put(key, p);
                JsonObject sent = msg("A confirmation link was sent to " + email + ".");
                sent.addProperty("confirmationLink", str(b, "confirmEmailPageUrl") + "?.nrgs-ce-token=" + key);
                return Reply.ok(sent);
            case "personalSettings/securityQuestion":
                if (p.password == null || !p.password.equals(str(b, "password"))) return Reply.error(400, "InvalidPassword", "the password is wrong");
                of(p).addProperty("securityQuestion", str(b, "securityQuestionTag"));
                of(p).addProperty("securityAnswer", str(b, "securityAnswer"));
                return Reply.ok(new JsonObject());
            default: // personalSettingsGT
                JsonObject s = new JsonObject();
                s.addProperty("newsletter", Boolean.TRUE.equals(p.consents.get("newsletter")));
                String tag = str(of(p), "securityQuestion");
                if (tag != null) s.add("securityQuestion", text("key", tag, "value", question(tag)));
                return Reply.ok(s);
        }
    }

    /**
     * The rest of a register (or guest upgrade) form: security question and answer, the consents given
     * with it in the latest version; the e-mail is not confirmed yet.
     */
    static void registered(NrgsApi.Player p, JsonObject b, String consentVersion) {
        of(p).addProperty("securityQuestion", str(b, "securityQuestion"));
        of(p).addProperty("securityAnswer", str(b, "securityAnswer"));
        of(p).addProperty("emailConfirmed", false);
        p.consents.put("newsletter", "true".equals(str(b, "receiveEmail")));
        String[][] given = {{"GeneralTermsAndConditions", "termsAccept"}, {"DataPrivacyPolicy", "dataPrivacyPolicyAccept"}, {"MarketingProfiling", "marketingProfilingAccept"}};
        for (String[] g : given) if (str(b, g[1]) != null) p.consent(g[0], "true".equals(str(b, g[1])), consentVersion);
    }

    static JsonObject of(NrgsApi.Player p) {
        return extra.computeIfAbsent(p, x -> new JsonObject());
    }

    public static String question(String tag) {
        for (String[] q : QUESTIONS) if (q[0].equals(tag)) return q[1];
        return tag;
    }

    static JsonObject msg(String text) {
        return text("message", text);
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static JsonObject text(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }
}
