/*
 * Produces canned HTTP responses for the client's request types: responseFor switches on the
 * request-type enum and hands off to one private static builder per case, and it passes the
 * caller's data only to the forgot-password and nickname-availability builders. Each builder
 * returns a new MockResponse made of a body string, a header table and a status code. Bodies are
 * either hand-written literal strings or JsonCodec.toJson applied to nested Hashtables from
 * HashtableUtils.fromPairs and Vector lists. No state is kept between calls, so builders can run
 * in any order; only the nickname builder gives different output for the same input, because it
 * draws from a new Random.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class MockResponses {
	
	/**
	 * Each listed case returns at once, so control falls through to the final return only for an
	 * enum constant that has no case here. A null requestType makes the enum switch itself throw
	 * NullPointerException before any builder runs. Every builder except two ignores data, so
	 * callers may pass null for all other request types.
	 */
	public static MockResponse responseFor(NrgsClient.RequestType requestType, Object data) {
		switch (requestType) {
		case LOGIN: return login();
		case ACCOUNTS_PAYOUT: return accountsPayout();
		case ACCOUNT_GET: return accountGet();
		case ACCOUNT_SET: return accountSet();
		case BONUSCAMPAIGNS: return bonusCampaigns();
		case CHANGEPASSWORD: return changePassword();
		case CHANGE_EMAIL_GET: return changeEmailGet();
		case CHANGE_EMAIL_SET: return changeEmailSet();
		case COUNTRIES: return countries();
		case COUNTRIES_CODE: return countriesCode();
		case COUNTRIES_CODE_REGIONS: return countriesCodeRegions();
		case CURRENCIES: return currencies();
		case CURRENCIES_CODE: return currenciesCode();
		case DEPOSIT_GET: return depositGet();
		case DEPOSIT_SET: return depositSet();
		case DOCUMENTS: return documents();
		case DOCUMENTUPLOAD: return documentUpload();
		case DOCUMENTUPLOAD_GET_SETTINGS: return documentUploadSettings();
		case DOCUMENT_PER_COUNTRY: return documentPerCountry();
		// data reaches forgotPassword unchanged; only a String value is used as the recipient
		// name.
		case FORGOTPASSWORD: return forgotPassword(data);
		case GAMES: return games();
		case GAMES_ID: return gamesId();
		case GEOIP: return geoIp();
		case GTC: return gtc();
		case IBAN_GET: return ibanGet();
		case IBAN_SET: return ibanSet();
		case INVITATIONS_EMAILS: return invitationsEmails();
		case INVITATION_TOKEN: return invitationToken();
		case INVITED_PLAYERS: return invitedPlayers();
		case LANGUAGES: return languages();
		case LANGUAGES_CODE: return languagesCode();
		case LAST_PLAYED_GAMES: return lastPlayedGames();
		case FAVOURITE_GAMES_GET: return favouriteGamesGet();
		case FAVOURITE_GAMES_SET: return favouriteGamesSet();
		case FAVOURITE_GAMES_DELETE: return favouriteGamesDelete();
		case LATEST_WINNERS: return latestWinners();
		case LIMITS_GET: return limitsGet();
		case LIMITS_SET: return limitsSet();
		case LIMITS_UPDATE: return limitsUpdate();
		case LIMITS_DELETE: return limitsDelete();
		case LOGOUT: return logout();
		case MARKETING_SETTINGS_GET: return marketingSettingsGet();
		case MARKETING_SETTINGS_SET: return marketingSettingsSet();
		case MOST_PLAYED_GAMES: return mostPlayedGames();
		// data should be a Vector holding a prefix and a count string; any other shape yields an
		// empty suggestion list rather than an error.
		case NICKNAMEAVAILABLE: return nicknameAvailable(data);
		case NOTIFICATIONS_COUNT: return notificationsCount();
		case NOTIFICATIONS_GET: return notificationsGet();
		case NOTIFICATIONS_SET: return notificationsSet();
		case PAYMENT_TYPES_PAYOUT: return paymentTypesPayout();
		case PAYMENT_TYPES_PURCHASE: return paymentTypesPurchase();
		case PAYOUT_SET: return payoutSet();
		case PERSONALSETTINGS_GET: return personalSettingsGet();
		case PERSONALSETTINGS_SET: return personalSettingsSet();
		case PERSONALSETTINGS_BIRTHDAY_GET: return personalSettingsBirthdayGet();
		case PERSONALSETTINGS_BIRTHDAY_SET: return personalSettingsBirthdaySet();
		case VALIDATE_EXTERNAL_SHOP_PURCHASE: return validateExternalShopPurchase();
		case PLAYER_LEVELS: return playerLevels();
		case REDEEM_VOUCHER: return redeemVoucher();
		case CONFIRM_EMAIL: return confirmEmail();
		case REGISTERFUN: return registerFun();
		case REGISTERMOBILE: return registerMobile();
		case RESPONSIBLE_GAMING_BLOCK_PERIOD_GET: return responsibleGamingBlockPeriodGet();
		case RESPONSIBLE_GAMING_BLOCK_PERIOD_SET: return responsibleGamingBlockPeriodSet();
		case SECURITY_QUESTIONS: return securityQuestions();
		case SECURITY_QUESTION_SET: return securityQuestionSet();
		// Update and set share one builder, so both request types get the same confirmation body.
		case SECURITY_QUESTION_UPDATE: return securityQuestionUpdate();
		case STARTGAME: return startGame();
		case TRANSACTIONSCASH: return transactionsCash();
		case TRANSACTIONSFUN: return transactionsFun();
		case TRANSACTIONS_PURCHASES: return transactionsPurchases();
		case USERSTATE: return userState();
		case VAT_PROOF: return vatProof();
		case ANONYMOUSREGISTER: return anonymousRegister();
		case ANONYMOUSLOGIN: return anonymousLogin();
		case ANONYMOUSSTATUS: return anonymousStatus();
		case ANONYMOUSUPGRADE: return anonymousUpgrade();
		case DEVICE_TOKEN_LOGIN: return deviceTokenLogin();
		case PAYMENT_STATISTICS: return paymentStatistics();
		case TIME_BONUS_VALUES: return timeBonusValues();
		case TIME_BONUS_COLLECT: return timeBonusCollect();
		case SHOP_BONUS_VALUES: return shopBonusValues();
		case SHOP_BONUS_COLLECT: return shopBonusCollect();
		case JACKPOTS: return jackpots();
		case DAILY_BONUS_COLLECT: return dailyBonusCollect();
		case DAILY_BONUS_VALUES: return dailyBonusValues();
		case PLAYER_CUSTOM_DATA_GET: return playerCustomDataGet();
		case PLAYER_CUSTOM_DATA_SET: return playerCustomDataSet();
		case HEALTH_CHECK: return healthCheck();
		case GAME_SESSIONS_UNFINISHED_FUN: return gameSessionsUnfinishedFun();
		case GAMES_START_URLS: return gamesStartUrls();
		case CLAIMABLE_BONUSES_VALUES: return claimableBonusValues();
		case CLAIMABLE_BONUSES_CLAIM_BONUS: return claimBonus();
		case CLAIMABLE_BONUSES_CLAIM_BONUSES: return claimBonuses();
		case CRM_BONUSES_SET: return crmBonusesSet();
		case CRM_BONUSES_GET: return crmBonusesGet();
		case JWT_AUTHENTICATION_TOKEN: return jwtAuthenticationToken();
		case XP_LEVEL_DETAILS: return xpLevelDetails();
		case BOOSTERS: return boosters();
		case COINPACKS: return coinpacks();
		case TIMED_COINPACKS: return timedCoinpacks();
		case VIP_STATUS: return vipStatus();
		case VIP_LOGIN: return vipLogin();
		case DPP: return dpp();
		case MP: return mp();
		case CONSENT_GET: return consentGet();
		case CONSENT_SET: return consentSet();
		case GAMES_SETTINGS: return gamesSettings();
		case RECOMMENDED_GAMES: return recommendedGames();
		case PLAYER_PACKAGES: return playerPackages();
		case PLAYER_GAMES_PACKAGES: return playerGamesPackages();
		case GAME_SESSIONS_UNFINISHED_CLOSE_FUN: return closeUnfinishedSessionsFun();
		case PLAYER_GAMES_PACKAGES_PACKAGE: return playerGamesPackage();
		case PLAYER_GAMES_PACKAGES_PACKAGE_ACCEPT: return playerGamesPackageAccept();
		case PLAYER_GAMES_PACKAGES_PACKAGE_REJECT: return playerGamesPackageReject();
		case PURCHASE: return purchase();
		case PLAYERS_BOOSTERS: return playersBoosters();
		case STAMP_CARD: return stampCard();
		case VIDEO_BONUSES: return videoBonuses();
		case PLAYER_BALANCE_FUN: return playerBalanceFun();
		}
		// Reached only for a request type with no case above; the caller receives null instead of
		// a MockResponse and has to handle that.
		return null;
	}

	/**
	 * The body is JsonCodec's rendering of a one-entry table, so it has a single funMoney member
	 * of 200.
	 */
	private static MockResponse playerBalanceFun() {
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"funMoney", 200
		));

		// A new empty header table is passed here as in almost every builder; login is the only
		// one that sends a header.
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse videoBonuses() {
		// Hand-written literal with tabs and newlines; the whitespace ends up in the body but
		// carries no meaning for a JSON reader. The one bonus entry reuses the same number for
		// bonusId, bonusValue and adsProviderOfferId.
		String responseBody = "{\n" +
			"\t\"videobonuses\": [{\n" +
			"\t\t\"bonusId\": 1234,\n" +
			"\t\t\"bonusTypeId\": 1,\n" +
			"\t\t\"bonusValue\": 1234,\n" +
			"\t\t\"playerXpLevel\": 1,\n" +
			"\t\t\"adsProviderOfferId\": 1234,\n" +
			"\t\t\"calculationDateUtc\": 12345,\n" +
			"\t\t\"collectionDateUtc\": 12345\n" +
			"\t}]\n" +
			"}";

		return new MockResponse(responseBody, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse closeUnfinishedSessionsFun() {
		// Acknowledges with an empty JSON object; the same literal body is used by several other
		// set and delete builders below.
		return new MockResponse("{}", new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	/**
	 * A one-member body carrying a numeric depositId of 123.
	 */
	private static MockResponse purchase() {
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"depositId", 123
		));

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse crmBonusesGet() {
		// Kept as a literal string so the body can carry JSON null for errorCode and errorMessage;
		// a java.util.Hashtable cannot hold null values, so these could not be built through a
		// table.
		String responseBody = "{\n" +
			"\t\"isAvailable\": true,\n" +
			"\t\"errorCode\": null,\n" +
			"\t\"errorMessage\": null\n" +
			"}";

		return new MockResponse(responseBody, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse crmBonusesSet() {
		// Both numbers are zero and bonusType is the text Link; as a literal, any edit has to keep
		// the quoting and commas correct by hand.
		String responseBody = "{\n" +
			"\t\"id\": 0,\n" +
			"\t\"value\": 0,\n" +
			"\t\"bonusType\": \"Link\"\n" +
			"}";

		return new MockResponse(responseBody, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse claimBonus() {
		// newBalance is 4500, the same figure as the value of the one bonus that
		// claimableBonusValues offers.
		String responseBody = "{\n" +
			"\t\"newBalance\": 4500\n" +
			"}";

		return new MockResponse(responseBody, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse claimBonuses() {
		// Same balance as claimBonus, plus the list of ids counted as claimed, here a single 0.
		String responseBody = "{\n" +
			"\t\"newBalance\": 4500,\n" +
			"\t\"claimedBonusIds\": [0]\n" +
			"}";
		return new MockResponse(responseBody, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse claimableBonusValues() {
		// Offers exactly one bonus, id 274 of type startMoney worth 4500, with its expiry given as
		// an ISO 8601 UTC timestamp string.
		String json = "{\n" +
			"\t\"claimableBonuses\": [\n" +
			"\t\t{\n" +
			"\t\t\t\"id\": 274,\n" +
			"\t\t\t\"bonusType\": \"startMoney\",\n" +
			"\t\t\t\"value\": 4500,\n" +
			"\t\t\t\"expirationDate\": \"2018-09-21T14:27:42.749Z\"\n" +
			"\t\t}\n" +
			"\t]\n" +
			"}";

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	/**
	 * The only builder that fills the header table: it maps x-nrgs-auth-token-jwt to a fixed token
	 * string, while the body carries a separate fixed session token and userLanguage en. The same
	 * session token string is returned by registerMobile, anonymousRegister and anonymousLogin.
	 */
	private static MockResponse login() {
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"token", "2E5A7EF6-EA5A-44BA-9D16-FF87F7F164CD",
			"userLanguage", "en"
		));
		
		return new MockResponse(json, HashtableUtils.fromPairs("x-nrgs-auth-token-jwt", 
				"abcdefADSAD12.3123ASD12a5YT.dfsa3ASD"), 
				Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	/**
	 * country is nested as a table of the same shape countriesCode uses, and its href keeps the
	 * literal (appid) and (lang) path segments. securityQuestion is a one-entry table whose key is
	 * the question text and whose value is the answer, not a pair of named members.
	 * java.util.Hashtable keeps no insertion order, so member order in the encoded body may differ
	 * from the order written here.
	 */
	private static MockResponse personalSettingsGet() {
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"newsletter", true,
			"newsletterSMS", false,
			"newsletterSnailMail", false,
			"firstName", "Sheldon",
			"lastName", "Cooper",
			"birthday", "1984-01-01T00:00:00Z",
			"isMale", true,
			"country", HashtableUtils.fromPairs(
				"href", "/nrgs/(appid)/(lang)/api/countries-vMocked/at",
				"code", "AT",
				"iso3", "AUT",
				"name", "Austria",
				"minAgeToRegister", 16,
				"minAgeNoParentalConsent", 18,
				"phoneCallCode", 43
			),
			"zip", "1070",
			"city", "Vienna",
			"street", "Sample Street 1",
			"phoneNumber", "123456",
			"phonePrefix", 332,
			"parentalConsent", false,
			"securityQuestion", HashtableUtils.fromPairs("What's my pet's name", "HansiBurli")
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	/**
	 * Empty JSON object body with status 200.
	 */
	private static MockResponse logout() {
		return new MockResponse("{}", new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	/**
	 * Empty JSON object body with status 200.
	 */
	private static MockResponse notificationsSet() {
		return new MockResponse("{}", new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse notificationsCount() {
		// count is fixed at 23 and does not follow the single notification that notificationsGet
		// returns.
		String json = "{\n"+
				"\"count\": 23\n"+
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse notificationsGet() {
		// One level-up notification whose parameters object mixes a numeric and a string value, so
		// both kinds reach whatever reads it.
		String json = "{\n" + 
				"    \"notifications\": [\n" + 
				"        {\n" + 
				"            \"id\": 12345,\n" + 
				"            \"type\": \"level-up\",\n" + 
				"            \"message\": \"Some text message\",\n" + 
				"            \"date\": \"2015-07-23T09:04:19.2340892+00:00\",\n" + 
				"            \"parameters\": {\n" + 
				"                \"parameter1\": 123,\n" + 
				"                \"parameter2\": \"value\"\n" + 
				"            }\n" + 
				"        }\n" + 
				"    ]\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse securityQuestions() {
		// securityQuestions is an object keyed by question id with the question text as value, not
		// an array, so readers must iterate members rather than indexes.
		String json = "{\n" + 
				"  \"securityQuestions\": {\n" + 
				"    \"squestion_fathers_first_name\": \"What is your father's first name?\",\n" + 
				"    \"squestion_favourite_actor\": \"Who is your favourite actor?\",\n" + 
				"    \"squestion_favourite_food_as_child\": \"What was your favourite food as a child?\",\n" + 
				"    \"squestion_favourite_musician\": \"What is the name of your favourite musician?\"\n" + 
				"  }\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse changeEmailGet() {
		// Returns only the current address, as a one-member literal.
		String json = "{\n" + 
				"    \"email\": \"users@email.com\"\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse changeEmailSet() {
		// Returns a confirmation message as the only member.
		String json = "{\n" + 
				"  \"message\": \"Your email was successfully changed.\"\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse marketingSettingsSet() {
		// Returns the very same message text as changeEmailSet.
		String json = "{\n" + 
				"  \"message\": \"Your email was successfully changed.\"\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse marketingSettingsGet() {
		// Returns a save-confirmation message rather than any settings fields.
		String json = "{\n" + 
				"  \"message\": \"Your settings has been saved.\"\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse geoIp() {
		// The country block matches the Austria fields used elsewhere in code, iso3 and numbers,
		// but its href uses a different path prefix.
		String json = "{\n" +
				"    \"country\": {\n" +
				"        \"href\": \"/demoapp/nrgs/(appid)/(lang)/api/countries-v1/at\",\n" +
				"        \"code\": \"AT\",\n" +
				"        \"iso3\": \"AUT\",\n" +
				"        \"name\": \"Austria\",\n" +
				"        \"minAgeToRegister\": 16,\n" +
				"        \"minAgeNoParentalConsent\": 18,\n" +
				"        \"phoneCallCode\": 43\n" +
				"    }\n" +
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse userState() {
		// balance keeps totalMoney equal to realMoney plus bonusMoney: 10.5 + 20.0 = 30.5, with
		// funMoney 100.0 left out of the total. The explicit <String, Object> type arguments fix
		// the nested tables as String-to-Object maps. state is banned with a self-exclusion reason
		// while the confirmation flags are all true, and geoIpCountry is Germany while the
		// personal settings country is Austria.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"nickname", "shelly",
			"isRealMoneyPlayer", true,
			"balance", HashtableUtils.<String, Object>fromPairs(
				"realMoney", 10.5,
				"funMoney", 100.0,
				"bonusMoney", 20.0,
				"totalMoney", 30.5
			),
			"currency", HashtableUtils.fromPairs(
				"href", "/nrgs/(appid)/(lang)/api/currencies-vMocked/eur",
				"code", "EUR",
				"name", "Euro",
				"symbol", "E"
			),
			"levelPoints", 555,
			"lastLoginSuccess", "2015-03-16T01:38:00.7881902Z",
			"level", HashtableUtils.<String, Object>fromPairs(
				"name", "Level 2",
				"level", 2,
				"fromPoints", 234,
				"pointsFactor", 345.0,
				"bonusMoneyAward", 123.0
			),
			"languageCode", "EN",
			"hasConfirmedEmail", true, 
			"hasAcceptedGtc", true, 
			"documentState", "confirmed",
			"isSecurityAnswerSet", true, 
			"state", "banned",
			"stateReason", "selfExlusion",
			"isBirthDayProvided", true,
			"userId", "user-id",
			"geoIpCountry", HashtableUtils.<String, Object>fromPairs(
				"href", "/nrgs/(appid)/(lang)/api/countries-vMocked/de",
				"code", "DE",
				"iso3", "DEU",
				"name", "Germany",
				"minAgeToRegister", 16,
				"minAgeNoParentalConsent", 18,
				"phoneCallCode", 49)
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse registerFun() {
		// Encodes a new empty table, so the body is whatever JsonCodec writes for an empty map
		// rather than a hand-written literal.
		String json = JsonCodec.toJson(new Hashtable<>());
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse registerMobile() {
		// Same fixed session token as login, but without the JWT header or a language member.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"token", "2E5A7EF6-EA5A-44BA-9D16-FF87F7F164CD"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse nicknameAvailable(Object data) {
		// These defaults cover every malformed input: with an empty prefix and a count of zero the
		// method still answers, with no suggestions.
		String nickname = "";
		int numberOfNicknamesToSuggest = 0;
		
		// The data carries the nickname prefix at index 0 and the number of
		// suggestions, as a string, at index 1.
		
		if (data instanceof Vector) {
			// The raw Vector cast is checked by the instanceof above; each element is checked
			// again before it is used, so a wrong element type leaves that default in place.
			Vector v = (Vector) data;
			// Needs at least two elements; a one-element Vector keeps both defaults, even when
			// element 0 is a valid prefix.
			if (v.size() > 1) {
				Object token = v.get(0);
				if (token instanceof String) {
					nickname = (String)token;
				}
				
				Object count = v.get(1);
				if (count instanceof String) {
					// Integer.valueOf throws NumberFormatException for text that is not a decimal
					// int, such as 3a, an empty string or a value beyond the int range, and that
					// exception propagates out of this method.
					Integer cntInt = Integer.valueOf((String)count);
					if (cntInt != null) {
						numberOfNicknamesToSuggest = cntInt;
					}
				}
			}
		}
		
		Vector suggested = new Vector<>();
		// A zero or negative count skips the loop, so a count of -2 behaves like 0 and yields an
		// empty suggestedNicknames list.
		if (numberOfNicknamesToSuggest > 0) {
			// A new Random on each call means two calls with the same input give different
			// suggestions.
			Random r = new Random();
			
			for (int i=0; i < numberOfNicknamesToSuggest; ++i) {
				String fmt = "%s%d";
				// Appends a signed int to the prefix: prefix bob with 4711 gives bob4711, and with
				// -52 gives bob-52. Repeats between suggestions are possible, though unlikely.
				suggested.add(String.format(fmt, nickname, r.nextInt()));
			}
		}
		
		// isAvailable is always true, so this mock never reports a nickname as taken, whatever the
		// input.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"isAvailable", true,
			"suggestedNicknames", suggested
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse validateExternalShopPurchase() {
		// The only builder answering 201 instead of 200, with an empty JSON object body.
		return new MockResponse("{}", new Hashtable<String, String>(), Nrgs.HTTP_STATUS_CREATED_201);
	}
	
	private static MockResponse personalSettingsSet() {
		// One message member; personalSettingsBirthdaySet returns the same text.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs("message", "Your data has been saved ;)"));
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse personalSettingsBirthdayGet() {
		// A birthday timestamp string plus parentalConsent false.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"birthday", "1986-03-21T00:00:00Z",
			"parentalConsent", false
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse personalSettingsBirthdaySet() {
		// Same message as personalSettingsSet.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs("message", "Your data has been saved ;)"));
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse gtc() {
		// The body is an HTML fragment, not JSON; dpp and mp use the same two-heading layout with
		// other titles.
		String responseBody = "<h3>\n" + 
				"    I. General Terms and Conditions (GTCs)</h3>\n" + 
				"<h4>\n" + 
				"    A. Scope</h4>\n";
		
		return new MockResponse(responseBody, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse dpp() {
		// HTML fragment with the same layout as gtc.
		String responseBody = "<h3>\n" + 
				"    Data Privacy Policy article(s)</h3>\n" + 
				"<h4>\n" + 
				"    A. Scope</h4>\n";
		
		return new MockResponse(responseBody, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse mp() {
		// HTML fragment with the same layout as gtc.
		String responseBody = "<h3>\n" + 
				"    Marketing Profiling article(s)</h3>\n" + 
				"<h4>\n" + 
				"    A. Scope</h4>\n";
		
		return new MockResponse(responseBody, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse changePassword() {
		// One message member confirming the change.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"message", "Your password was successfully changed."
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse forgotPassword(Object data) {
		// Any non-String data, null included, keeps unknown, so forgotPassword(null) yields the
		// text An email with instructions was sent to unknown.
		String username = "unknown";
		if (data instanceof String) {
			username = (String) data;
		}
		
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"message", String.format("An email with instructions was sent to %s", username)
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse latestWinners() {
		// Two winners, each with a win in the player's currency and a separate figure in the
		// provided currency. The two are not one shared rate: 1369296.34 against 1000000 for the
		// first, 451758.75 against 2000000 for the second.
		String jsonBody = "{\n" +
				"    \"latestWinners\": [\n" +
				"        {\n" +
				"            \"nickname\": \"John9876\",\n" +
				"            \"firstName\": \"Johnny\",\n" +
				"            \"lastNameFirstLetter\": \"A\",\n" +
				"            \"isMale\": true,\n" +
				"            \"gameId\": 1,\n" +
				"            \"winInProvidedCurrency\": 1369296.34,\n" +
				"            \"winInPlayerCurrency\": 1000000,\n" +
				"            \"playerCurrencyCode\": \"GBP\",\n" +
				"            \"winTimeStamp\": \"2015-03-27T14:41:14.999Z\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"nickname\": \"asdf0987\",\n" +
				"            \"firstName\": \"Martha\",\n" +
				"            \"lastNameFirstLetter\": \"B\",\n" +
				"            \"isMale\": false,\n" +
				"            \"gameId\": 2,\n" +
				"            \"winInProvidedCurrency\": 451758.75,\n" +
				"            \"winInPlayerCurrency\": 2000000,\n" +
				"            \"playerCurrencyCode\": \"RON\",\n" +
				"            \"winTimeStamp\": \"2015-03-27T14:41:15.218Z\"\n" +
				"        }\n" +
				"    ]\n" +
				"}";
	    
	    return new MockResponse(jsonBody, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse lastPlayedGames() {
		// One entry for game 123 with its last start time as a timestamp string.
		String json = "{\n" + 
				"  \"lastPlayedGames\": [\n" + 
				"    {\n" + 
				"      \"gameId\": 123,\n" + 
				"      \"lastStartDate\": \"2015-07-15T14:54:38.66Z\"\n" + 
				"    }\n" + 
				"  ]\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse favouriteGamesGet() {
		// Favourite ids 1, 20, 43 and 57 as a plain number array.
		String json = "{\n" + 
				"\t\"favouriteGameIds\": [\n" + 
				"\t\t1,\n" + 
				"\t\t20,\n" + 
				"\t\t43,\n" + 
				"\t\t57\n" + 
				"\t]\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse favouriteGamesSet() {
		// Empty JSON object body with status 200.
		return new MockResponse("{}", new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse favouriteGamesDelete() {
		// Empty JSON object body with status 200.
		return new MockResponse("{}", new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse mostPlayedGames() {
		// One ranked entry, game 123 at rank 1, the same game id lastPlayedGames reports.
		String json = "{\n" + 
				"  \"mostPlayedGames\": [\n" + 
				"    {\n" + 
				"      \"gameId\": 123,\n" + 
				"      \"rank\": 1\n" + 
				"    }\n" + 
				"  ]\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse transactionsPurchases() {
		// Three empty lists and five xpBooster purchases, newest first by paidDate. All share
		// boosterTypeId 4; the one item whose id ends in _s lasts 10 minutes, and the four ending
		// in _xxs last 1 minute each.
		String jsonString = "{\n" +
				"  \"coinpacks\": [],\n" +
				"  \"timedCoinpacks\": [],\n" +
				"  \"timeBoosters\": [],\n" +
				"  \"xpBoosters\": [\n" +
				"    {\n" +
				"      \"transactionId\": 1401428768,\n" +
				"      \"paidDate\": \"2019-05-15T08:14:17.24Z\",\n" +
				"      \"itemId\": \"booster_11_xp_s\",\n" +
				"      \"boosterTypeId\": 4,\n" +
				"      \"durationInMinutes\": 10\n" +
				"    },\n" +
				"    {\n" +
				"      \"transactionId\": 1401428763,\n" +
				"      \"paidDate\": \"2019-05-15T08:10:10.73Z\",\n" +
				"      \"itemId\": \"booster_9_xp_xxs\",\n" +
				"      \"boosterTypeId\": 4,\n" +
				"      \"durationInMinutes\": 1\n" +
				"    },\n" +
				"    {\n" +
				"      \"transactionId\": 1401428758,\n" +
				"      \"paidDate\": \"2019-05-15T08:04:08.217Z\",\n" +
				"      \"itemId\": \"booster_9_xp_xxs\",\n" +
				"      \"boosterTypeId\": 4,\n" +
				"      \"durationInMinutes\": 1\n" +
				"    },\n" +
				"    {\n" +
				"      \"transactionId\": 1401428757,\n" +
				"      \"paidDate\": \"2019-05-15T08:02:45.92Z\",\n" +
				"      \"itemId\": \"booster_9_xp_xxs\",\n" +
				"      \"boosterTypeId\": 4,\n" +
				"      \"durationInMinutes\": 1\n" +
				"    },\n" +
				"    {\n" +
				"      \"transactionId\": 1401428201,\n" +
				"      \"paidDate\": \"2019-05-14T10:41:46.22Z\",\n" +
				"      \"itemId\": \"booster_9_xp_xxs\",\n" +
				"      \"boosterTypeId\": 4,\n" +
				"      \"durationInMinutes\": 1\n" +
				"    }\n" +
				"  ]\n" +
				"}";

		// The same quote normalisation the single-quoted builders use; this body is already
		// double-quoted, so the result equals the input.
		jsonString = jsonString.replace("'", "\"");
		
		return new MockResponse(jsonString, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse transactionsFun() {
		// Written with single quotes and turned into double quotes before returning. The two
		// entries chain: the older one moves 5800808.18 by 49986.0 to 5850794.18, and the newer
		// one subtracts exactly that amount, leaving zero.
		String jsonString = ""
				+ "{"
				+ "'transactions': "
				+ "["
				+ "{"
				+ "'funMoney': -5850794.18,"
				+ "'funMoneyBefore': 5850794.18,"
				+ "'date': '2014-02-03T15:26:05Z',"
				+ "'entityId': 217922,"
				+ "'transactionId': 4202933181,"
				+ "'transactionTypeId': 73,"
				+ "'transactionTypeName': 'Casino Buy In'"
				+ "},"
				+ "{"
				+ "'funMoney': 49986.0,"
				+ "'funMoneyBefore': 5800808.18,"
				+ "'date': '2014-02-03T14:40:19Z',"
				+ "'entityId': 217893,"
				+ "'transactionId': 4202933162,"
				+ "'transactionTypeId': 75,"
				+ "'transactionTypeName': 'Casino Cash Out'"
				+ "}"
				+ "]"
				+ "}";
		
		// Every single quote becomes a double quote, including any inside a value; a name such as
		// Player's Bet would split its string and leave invalid JSON, so values here must not
		// contain apostrophes.
		jsonString = jsonString.replace("'", "\"");
		return new MockResponse(jsonString, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse transactionsCash() {
		// Same single-quote scheme as transactionsFun. In both entries totalMoney equals realMoney
		// plus bonusMoney: 15.0 + 0.0 = 15.0 and 5.0 + 12.5 = 17.5. currencySymbol is written as a
		// Java Unicode escape, which the string already holds as one non-ASCII character before
		// the quote replacement runs.
		String jsonString = ""
				+ "{'transactions': "
				+ "[{'realMoney': 15.0,"
				+ "'realMoneyBefore': 125.0,"
				+ "'totalMoneyBefore': 125.0,"
				+ "'levelPoints': 0,"
				+ "'bonusMoney': 0.0,"
				+ "'bonusMoneyBefore': 10.0,"
				+ "'totalMoney': 15.0,"
				+ "'currencyCode': 'EUR',"
				+ "'currencySymbol': '\u20ac',"
				+ "'date': '2014-01-20T08:27:30Z',"
				+ "'entityId': 172107,"
				+ "'externalParticipantId': 'ext-part-id',"
				+ "'externalSessionId': 'ext-sess-id',"
				+ "'gameId': 22,"
				+ "'replayAvailable': false,"
				+ "'transactionId': 555045201,"
				+ "'transactionTypeId': 31,"
				+ "'transactionTypeName': 'Payout Cancelled'},"
				+ "{"
				+ "'realMoney': 5.0,"
				+ "'realMoneyBefore': 145.0,"
				+ "'totalMoneyBefore': 155.0,"
				+ "'levelPoints': 125,"
				+ "'bonusMoney': 12.5,"
				+ "'bonusMoneyBefore': 10.0,"
				+ "'totalMoney': 17.5,"
				+ "'currencyCode': 'USD',"
				+ "'currencySymbol': '$',"
				+ "'date': '2014-01-16T15:20:05Z',"
				+ "'entityId': 6007179,"
				+ "'externalParticipantId': 'ext-part-id',"
				+ "'externalSessionId': 'ext-sess-id',"
				+ "'gameId': 13,"
				+ "'replayAvailable': false,"
				+ "'transactionId': 555044279,"
				+ "'transactionTypeId': 44,"
				+ "'transactionTypeName': 'Bonus Money"
				+ "'}"
				+ "]"
				+ "}";
		
		// The closing quote of the last transactionTypeName sits at the start of the following
		// literal, so after replacement the value still reads Bonus Money followed by the closing
		// brace.
		jsonString = jsonString.replace("'", "\"");
		return new MockResponse(jsonString, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse documentUploadSettings() {
		// The quotes around the content types are split across literals: the pieces join to
		// ['image/png','image/jpeg','application/pdf'], and replacement then gives a JSON array of
		// three strings. maxFiles is 1.
		String jsonString = ""
				+ "{'maxFiles': 1,"
				+ "'maxFileSize': 1048576,"
				+ "'contentTypes': ['"
				+ "image/png"
				+ "','image/jpeg"
				+ "','application/pdf"
				+ "']"
				+ "}";

		jsonString = jsonString.replace("'", "\"");
		return new MockResponse(jsonString, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse documentUpload() {
		// Empty object from JsonCodec, as in registerFun.
		String json = JsonCodec.toJson(new Hashtable<>());

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse startGame() {
		// params is an empty table, so it encodes as an empty object next to a fixed start URL.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"gameStartUrl", "https://sample.com/launch.html",
			"params", new Hashtable<String, String>()
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse games() {
		// Two games, ids 12 and 56, whose hrefs end in their own ids; each has a tag list and a
		// navigation table with one named item.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"games", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"id", 12,
					"href", "/nrgs/(appid)/(lang)/api/games-v1/12",
					"name", "Slot deluxe",
					"tags", new Vector<String>() {{
						add("Casino");
						add("Slot");
						add("Skill");
					}},
					"navigation", HashtableUtils.fromPairs(
						"name", "Casino",
						"items", new Vector<Hashtable<String, String>>() {{
							// Items are plain Hashtables filled with put, so each encodes as an
							// object with a single name member.
							add(new Hashtable<String, String>() {{
								put("name", "Slot");
							}});
						}}
					)
				));
				add(HashtableUtils.fromPairs(
					"id", 56,
					"href", "/nrgs/(appid)/(lang)/api/games-v1/56",
					"name", "Book deluxe",
					"tags", new Vector<String>() {{
						add("Slot");
					}},
					"navigation", HashtableUtils.fromPairs(
						"name", "Book",
						"items", new Vector<Hashtable<String, String>>() {{
							add(new Hashtable<String, String>() {{
								put("name", "Slot");
							}});
						}}
					)
				));
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse bonusCampaigns() {
		// Built with single quotes as in transactionsFun. The second campaign omits
		// expirationDateActive, so readers must treat that member as optional; both campaigns
		// carry id 1.
		String jsonString = ""
				+ "{'campaigns': "
				+ "["
				+ "{"
				+ "'id': 1,"
				+ "'name': 'Some bonus campaign',"
				+ "'pointsCollected': 50,"
				+ "'targetPoints': 100,"
				+ "'bonusMoneyAwarded': 1000.0,"
				+ "'startDate': '2015-04-30T10:33:10.5381593Z',"
				+ "'expirationDateActive': '2015-05-30T10:33:10.5381593Z',"
				+ "'isActive': true"
				+ "},"
				+ "{"
				+ "'id': 1,"
				+ "'name': 'Some bonus campaign with no expiration',"
				+ "'pointsCollected': 50,"
				+ "'targetPoints': 100,"
				+ "'bonusMoneyAwarded': 1000.0,"
				+ "'startDate': '2015-04-30T10:33:10.5381593Z',"
				+ "'isActive': true"
				+ "}"
				+ "]"
				+ "}";
		
		// Converts the single quotes into JSON double quotes, so campaign names must not contain
		// apostrophes.
		jsonString = jsonString.replace("'", "\"");
		return new MockResponse(jsonString, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse playerLevels() {
		// Level 1 starts at 0 points with factor 1 and no award; level 2 starts at 3000 with
		// factor 1.5 and an award of 30.
		String json = "{\n" +
				"    \"levels\": [\n" +
				"        {\n" +
				"            \"name\": \"Bronze\",\n" +
				"            \"level\": 1,\n" +
				"            \"fromPoints\": 0,\n" +
				"            \"pointsFactor\": 1,\n" +
				"            \"bonusMoneyAward\": 0\n" +
				"        },\n" +
				"        {\n" +
				"            \"name\": \"Silber\",\n" +
				"            \"level\": 2,\n" +
				"            \"fromPoints\": 3000,\n" +
				"            \"pointsFactor\": 1.5,\n" +
				"            \"bonusMoneyAward\": 30\n" +
				"        }\n" +
				"    ]\n" +
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse vatProof() {
		// The three claims name three different countries, which matches vatProofDetermined being
		// false.
		String json = "{\n" +
				"    \"vatProofDetermined\": false,\n" +
				"    \"vatCountryStatus\": \"couldNotDetermineFromAvailableData\",\n" +
				"    \"availableVatClaims\": {\n" +
				"        \"countryCodeFromIp\": \"FR\",\n" +
				"        \"countryCodeFromAddress\": \"AT\",\n" +
				"        \"countryCodeFromPhone\": \"DE\"\n" +
				"    }\n" +
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse countries() {
		// Each list element wraps its fields in a country member, unlike countriesCode, which
		// returns one country object directly. The Germany entry uses iso3 GER, while userState's
		// geoIpCountry uses DEU.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"countries", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"country", HashtableUtils.fromPairs(
						"href", "/nrgs/(appid)/(lang)/api/countries-vMocked/at",
						"code", "AT",
						"iso3", "AUT",
						"name", "Austria",
						"minAgeToRegister", 16,
						"minAgeNoParentalConsent", 18,
						"phoneCallCode", 43				
					))			
				);
				add(HashtableUtils.fromPairs(
						"country", HashtableUtils.fromPairs(
							"href", "/nrgs/(appid)/(lang)/api/countries-vMocked/de",
							"code", "DE",
							"iso3", "GER",
							"name", "Germany",
							"minAgeToRegister", 16,
							"minAgeNoParentalConsent", 18,
							"phoneCallCode", 49				
						))			
					);
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);	
	}
	
	private static MockResponse countriesCode() {
		// A single country under a country member, with a href prefix that differs from the list
		// in countries.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"country", HashtableUtils.fromPairs(
				"href", "/demosite-es/nrgs/(appid)/(lang)/api/countries-v1/at",
				"code", "AT",
				"iso3", "AUT",
				"name", "Austria",
				"minAgeToRegister", 16,
				"minAgeNoParentalConsent", 18,
				"phoneCallCode", 43				
			)			
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse countriesCodeRegions() {
		// Two regions, each a table with a regionCode and a name, under countryRegions.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"countryRegions", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"regionCode", "ES-05",
					"name", "Cantabria"
				));
				add(HashtableUtils.fromPairs(
					"regionCode", "ES-03",
					"name", "Asturias"
				));
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse currencies() {
		// Two currencies, each wrapped in a currency member like the countries list; both hrefs
		// use the same eur path.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"currencies", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"currency", HashtableUtils.fromPairs(
						"href", "/nrgs/(appid)/(lang)/api/currencies-vMocked/eur",
						"code", "EUR",
						"name", "Euro",
						"symbol", "s"
					)
				));
				add(HashtableUtils.fromPairs(
					"currency", HashtableUtils.fromPairs(
						"href", "/nrgs/(appid)/(lang)/api/currencies-vMocked/eur",
						"code", "GBP",
						"name", "Pound sterling",
						"symbol", "s"
					)
				));
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse currenciesCode() {
		// A single GBP currency under a currency member.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"currency", HashtableUtils.fromPairs(
				"href", "/nrgs/(appid)/(lang)/api/currencies-vMocked/eur",
				"code", "GBP",
				"name", "Pound sterling",
				"symbol", "e"
			)
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse languages() {
		// Two languages, each wrapped in a language member.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"languages", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"language", HashtableUtils.fromPairs(
						"href", "/demosite-es/nrgs/(appid)/(lang)/api/languages-v1/de",
						"code", "DE",
						"name", "German"			
					)			
				));
				add(HashtableUtils.fromPairs(
					"language", HashtableUtils.fromPairs(
						"href", "/demosite-es/nrgs/(appid)/(lang)/api/languages-v1/es",
						"code", "ES",
						"name", "Spanish"			
					)			
				));				
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse languagesCode() {
		// A single language under a language member, the second entry of the languages list.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"language", HashtableUtils.fromPairs(
				"href", "/demosite-es/nrgs/(appid)/(lang)/api/languages-v1/es",
				"code", "ES",
				"name", "Spanish"			
			)			
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse accountGet() {
		// Fixed bank account fields, all as strings, including the country code.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"accountHolder", "Tester Shelly",
			"accountNumber", "10000000fsdfsdf001",
			"bankCode", "100000001",
			"bankName", "Bank of the Lords",
			"bankCountry", "AT"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse accountSet() {
		// One message member; ibanSet returns the same text.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"message", "Update was successfully."
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse ibanGet() {
		// Fixed account name, IBAN and BIC strings.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"accountNumber", "tester",
			"iban", "HU42107000792360480150000005",
			"bic", "ATBAATWWXXX"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse ibanSet() {
		// Same message as accountSet.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"message", "Update was successfully."
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse accountsPayout() {
		// Two payout accounts whose display strings show only their last four digits, 1111 and
		// 1299.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"paymentAccounts", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"id", 1234,
					"display", "5***********1111"
				));
				add(HashtableUtils.fromPairs(
						"id", 5678,
						"display", "5***********1299"
					));
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse depositSet() {
		// depositId 5678, a different number from the one purchase returns.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"depositId", 5678
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	/**
	 * The two payment types are identical except for id and name. lastUsedPaymentTypeId comes from
	 * the same toString call as the first entry's id, so the two always match.
	 */
	private static MockResponse depositGet() {
		// "bonus" holds the bonus table of each payment type.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"lastDepositAmount", 200d,
			"lastUsedPaymentTypeId", PaymentType.ADYENCC.toString(),
			"paymentTypes", new Vector<Object>() {{
				// Ids come from PaymentType's toString(), so they follow whatever that enum
				// returns; both entries use sortOrder 1 and the same 30 to 500 pay-in range.
				add(HashtableUtils.fromPairs(
					"id", PaymentType.ADYENCC.toString(),
					"isOpenInPopup", false,
					"isEnabled", true,
					"sortOrder", 1,
					"payInMaxMoney", 500d,
					"payInMinMoney", 30d,
					"lastUsedDate", "2015-06-22T15:57:33.6276223Z",
					"name", "Adyen",
					"shortDescription", "Short",
					"longDescription", "This is a long description",
					"payoutDescription", "A nice payout",
					"userMessage", "Month deposit limit of this payment type is EUR 900 and it is exceeded with currently deposited EUR 905.",
					"bonus", HashtableUtils.fromPairs(
						"campaignId", 22,
						"description", "Deposit Bonus",
						"depositAmountMultiplier", 10,
						"minDepositAmount", 100d,
						"maxBonus", 10000d,
						"expiryDate", "2015-07-30T23:57:33.6276223Z"
					)
				));
				// The second type differs from the first only in its id and name.
				add(HashtableUtils.fromPairs(
					"id", PaymentType.ZONG.toString(),
					"isOpenInPopup", false,
					"isEnabled", true,
					"sortOrder", 1,
					"payInMaxMoney", 500d,
					"payInMinMoney", 30d,
					"lastUsedDate", "2015-06-22T15:57:33.6276223Z",
					"name", "Zong",
					"shortDescription", "Short",
					"longDescription", "This is a long description",
					"payoutDescription", "A nice payout",
					"userMessage", "Month deposit limit of this payment type is EUR 900 and it is exceeded with currently deposited EUR 905.",
					"bonus", HashtableUtils.fromPairs(
						"campaignId", 22,
						"description", "Deposit Bonus",
						"depositAmountMultiplier", 10,
						"minDepositAmount", 100d,
						"maxBonus", 10000d,
						"expiryDate", "2015-07-30T23:57:33.6276223Z"
					)
				));

			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse paymentTypesPurchase() {
		// Hand-written with block comments between members, each comma placed after its comment,
		// so edits must keep that placement. The first entry has no userMessage; the second is
		// disabled, carries a userMessage, and lacks payInMaxMoney and lastUsedDate.
		String json = "{\n" +
			"  /* Last purchased item id. */\n" +
			"  \"lastPurchasedItemId\": \"200-twists-package\"\n" +
			"  /* List of available payment types. */,\n" +
			"  \"paymentTypes\": [\n" +
			"    {\n" +
			"      \"id\": \"IosAppStore\",\n" +
			"      \"isOpenInPopup\": true\n" +
			"      /* If payment type is disabled, please refer to UserMessage for a reason. */,\n" +
			"      \"isEnabled\": true\n" +
			"      /* When payment types are part of a list, they can be ordered according to the SortOrder. */,\n" +
			"      \"sortOrder\": 1\n" +
			"      /* Consolidated min amount to deposit in player currency. */,\n" +
			"      \"payInMinMoney\": 0.0\n" +
			"      /* Consolidated max amount to deposit in player currency. */,\n" +
			"      \"payInMaxMoney\": 500.0\n" +
			"      /* Last time this payment has been used to make a purchase (may be missing). */,\n" +
			"      \"lastUsedDate\": \"2019-02-19T10:43:27.3913078Z\",\n" +
			"      \"name\": \"Adyen\",\n" +
			"      \"shortDescription\": \"short description\",\n" +
			"      \"longDescription\": \"long description\",\n" +
			"      \"payoutDescription\": \"payout description\"\n" +
			"    },\n" +
			"    {\n" +
			"      \"id\": \"daoPay\",\n" +
			"      \"isOpenInPopup\": false\n" +
			"      /* If payment type is disabled, please refer to UserMessage for a reason. */,\n" +
			"      \"isEnabled\": false\n" +
			"      /* When payment types are part of a list, they can be ordered according to the SortOrder. */,\n" +
			"      \"sortOrder\": 5\n" +
			"      /* Contains the explanation why the payment type id disabled else null. */,\n" +
			"      \"userMessage\": \"Month deposit limit of this payment type is EUR 900 and it is exceeded with currently deposited EUR 905.\"\n" +
			"      /* Consolidated min amount to deposit in player currency. */,\n" +
			"      \"payInMinMoney\": 0.0,\n" +
			"      \"name\": \"DaoPay\",\n" +
			"      \"shortDescription\": \"short description\",\n" +
			"      \"longDescription\": \"long description\",\n" +
			"      \"payoutDescription\": \"payout description\"\n" +
			"    }\n" +
			"  ],\n" +
			"  \"lastUsedPaymentTypeId\": \"adyenCc\"\n" +
			"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	/**
	 * Same two payment-type tables as depositGet; the only top-level member besides the list is
	 * potentialBonusLostAmount, in place of the last-deposit members.
	 */
	private static MockResponse paymentTypesPayout() {
		// "bonus" holds the bonus table of each payment type.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"potentialBonusLostAmount", 200d,
			"paymentTypes", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"id", PaymentType.ADYENCC.toString(),
					"isOpenInPopup", false,
					"isEnabled", true,
					"sortOrder", 1,
					"payInMaxMoney", 500d,
					"payInMinMoney", 30d,
					"lastUsedDate", "2015-06-22T15:57:33.6276223Z",
					"name", "Adyen",
					"shortDescription", "Short",
					"longDescription", "This is a long description",
					"payoutDescription", "A nice payout",
					"userMessage", "Month deposit limit of this payment type is EUR 900 and it is exceeded with currently deposited EUR 905.",
					"bonus", HashtableUtils.fromPairs(
						"campaignId", 22,
						"description", "Deposit Bonus",
						"depositAmountMultiplier", 10,
						"minDepositAmount", 100d,
						"maxBonus", 10000d,
						"expiryDate", "2015-07-30T23:57:33.6276223Z"
					)
				));
				add(HashtableUtils.fromPairs(
					"id", PaymentType.ZONG.toString(),
					"isOpenInPopup", false,
					"isEnabled", true,
					"sortOrder", 1,
					"payInMaxMoney", 500d,
					"payInMinMoney", 30d,
					"lastUsedDate", "2015-06-22T15:57:33.6276223Z",
					"name", "Zong",
					"shortDescription", "Short",
					"longDescription", "This is a long description",
					"payoutDescription", "A nice payout",
					"userMessage", "Month deposit limit of this payment type is EUR 900 and it is exceeded with currently deposited EUR 905.",
					"bonus", HashtableUtils.fromPairs(
						"campaignId", 22,
						"description", "Deposit Bonus",
						"depositAmountMultiplier", 10,
						"minDepositAmount", 100d,
						"maxBonus", 10000d,
						"expiryDate", "2015-07-30T23:57:33.6276223Z"
					)
				));
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse payoutSet() {
		// fromPairs with no arguments, so the body is JsonCodec's form of an empty table.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse documentPerCountry() {
		// Two document types, ids 1 and 2, each with a display name.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"documentTypes", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"typeId", 1,
					"typeName", "Passport"
				));
				add(HashtableUtils.fromPairs(
					"typeId", 2,
					"typeName", "Personal ID Card"
				));
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse documents() {
		// files is a String array, not a Vector, so it goes through whatever JsonCodec does with
		// Java arrays.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"documents", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"typeId", "personalIdCard",
					"state", "dataProvided",
					"date", "2015-07-24T09:25:19.791904Z",
					"files", new String[]{
							"MyIdCardFront.pdf",
							"MyIdCardBack.pdf"
					}
				));
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse redeemVoucher() {
		// The three balances keep the arithmetic consistent: 1000 before plus a voucher of 10
		// gives 1010 after, in both realMoney and totalMoney, while fun and bonus stay 0.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
				"voucherValue", HashtableUtils.fromPairs(
					"realMoney", 10d,
					"funMoney", 0,
					"bonusMoney", 0,
					"totalMoney", 10d),
				"userBalanceBeforeVoucher", HashtableUtils.fromPairs(
					"realMoney", 1000d,
					"funMoney", 0,
					"bonusMoney", 0,
					"totalMoney", 1000d),
				"userBalanceAfterVoucher", HashtableUtils.fromPairs(
					"realMoney", 1010d,
					"funMoney", 0,
					"bonusMoney", 0,
					"totalMoney", 1010d)
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse confirmEmail() {
		// The body has no content at all, unlike the builders that answer with an empty JSON
		// object.
		String json = "";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse gamesId() {
		// Unlike games, the Game entry is a flat Object array holding names and values in turn,
		// not a table built with fromPairs; the explicit type arguments keep the outer table as
		// String to Object.
		String json = JsonCodec.toJson(HashtableUtils.<String, Object>fromPairs(
			"Game", new Object[]{
				"id", 12,
				"href", "/nrgs/(appid)/(lang)/api/games-v1/12",
				"name", "Slot deluxe",
				"tags", new Vector<String>() {{
					add("Casino");
					add("Slot");
					add("Skill");
				}}
			}
		));

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse invitationToken() {
		// A single fixed invitation token string.
		String json = "{\n" + 
				"    \"token\": \"d1Jgbw\"\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse invitationsEmails() {
		// Empty JSON object body with status 200.
		return new MockResponse("{}", new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse invitedPlayers() {
		// Hand-written with block comments, commas after the comments. The second player has no
		// email member and shows isBonusAwarded true.
		String json = "{\n" + 
				"  /* List of players who accepted invitations from the currently logged in player. */\n" + 
				"  \"invitedPlayers\": [\n" + 
				"    {\n" + 
				"      /* Nickname of a player who accepted the invitation from the currently logged in player. */\n" + 
				"      \"nickname\": \"M***edNickName\"\n" + 
				"      /* TRUE, if the bonus for inviting the player with the nickname above has been awarded to the currently logged in player. */,\n" + 
				"      \"isBonusAwarded\": false\n" + 
				"      /* The invitation was sent to this email address, and the player also registered with this email address. */,\n" + 
				"      \"email\": \"test@email.com\"\n" + 
				"      /* The date when the invited player registered (in UTC). */,\n" + 
				"      \"registrationDate\": \"1970-01-01T00:00:01Z\"\n" + 
				"    },\n" + 
				"    {\n" + 
				"      /* Nickname of a player who accepted the invitation from the currently logged in player. */\n" + 
				"      \"nickname\": \"H***roller4567\"\n" + 
				"      /* TRUE, if the bonus for inviting the player with the nickname above has been awarded to the currently logged in player. */,\n" + 
				"      \"isBonusAwarded\": true\n" + 
				"      /* The date when the invited player registered (in UTC). */,\n" + 
				"      \"registrationDate\": \"3002-01-01T02:03:04Z\"\n" + 
				"    }\n" + 
				"  ]\n" + 
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse limitsGet() {
		// A list holding one limit with exactly the fields that limitsSet returns.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"limits", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"state", "active",
					"period", "month",
					"limit", 1,
					"activeFromDate", "2015-07-31T14:29:12.2250266Z",
					"createdDate", "2015-07-31T14:29:12.2250266Z"
				));
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse limitsSet() {
		// limit is the Integer 1 here, while limitsUpdate and limitsDelete pass doubles.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"state", "active",
			"period", "month",
			"limit", 1,
			"activeFromDate", "2015-07-31T14:29:12.2250266Z",
			"createdDate", "2015-07-31T14:29:12.2250266Z"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse limitsUpdate() {
		// The updated limit covers a day with 10 as a double, plus a message member.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"state", "active",
			"period", "day",
			"limit", 10d,
			"activeFromDate", "2015-07-31T14:29:12.2250266Z",
			"createdDate", "2015-07-31T14:29:12.2250266Z",
			"message", "Limit was changed."
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse limitsDelete() {
		// The cancelled limit has no activeFromDate and carries the same message text as
		// limitsUpdate.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"state", "cancelled",
			"period", "day",
			"limit", 100d,
			"createdDate", "2015-07-31T14:29:12.2250266Z",
			"message", "Limit was changed."
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse responsibleGamingBlockPeriodGet() {
		// The block period is 0.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"period", 0
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse responsibleGamingBlockPeriodSet() {
		// Empty object from JsonCodec.
		String json = JsonCodec.toJson(new Hashtable<>());
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse anonymousRegister() {
		// Same fixed session token as login and anonymousLogin.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"token", "2E5A7EF6-EA5A-44BA-9D16-FF87F7F164CD"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse anonymousLogin() {
		// Same fixed session token as login and anonymousRegister.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"token", "2E5A7EF6-EA5A-44BA-9D16-FF87F7F164CD"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse anonymousStatus() {
		// playerId is boxed as a Long, while the other builders pass plain int literals that box
		// to Integer.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"anonymousAccountStatus", "available",
			"registrationStatus", "open",
			"playerId", new Long(123),
			"playerMode", "anonymous"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse anonymousUpgrade() {
		// Empty object from JsonCodec.
		String json = JsonCodec.toJson(new Hashtable<>());
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse securityQuestionSet() {
		// One confirmation message; securityQuestionUpdate returns this same response.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"message", "Security question and answer have been changed."
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse securityQuestionUpdate() {
		// Delegates, so set and update bodies can only change together.
		return securityQuestionSet();
	}
	
	private static MockResponse deviceTokenLogin() {
		// Returns a fixed deviceToken and language in the body and, unlike login, no header.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"deviceToken", "cd2d6061e9a7dc8b963babd46c9d6fdf21f08e62c36cb76ab2d7f8667a02ac6c",
			"userLanguage", "en"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse paymentStatistics() {
		// Two counts, 2 purchases and 5 deposits.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"numberOfPurchases", 2,
			"numberOfDeposits", 5
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse timeBonusValues() {
		// The bonus amounts use long literals (500l, 450l), so they box to Long, while the
		// millisecond count and percentage box to Integer.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"nextTimedBonusAvailableIn", "03:28:53",
			"nextTimedBonusAvailableInMilliseconds", 1000000,
			"availabilityNextBonus", "waiting",
			"timedBonusValue", 500l,
			"timedBonusBaseValue", 450l,
			"boosterPercentage", 0
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse timeBonusCollect() {
		// Awards 500 as a Long, the same figure timeBonusValues shows.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"awardedBonusAmount", 500l
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse stampCard() {
		// Half the card is filled: 10 of 20 stamps collected.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
				"collectedStamps", 10,
				"requiredStamps", 20,
				"bonusAmount", 10000,
				"expireAt", "2019-09-18T12:38:00.892Z",
				"timeToEndInSeconds", 100
			));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse shopBonusValues() {
		// A 10-minute interval, a waiting state and a bonus value of 500 as a Long.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"shopBonusIntervalInMinutes", 10,
			"nextShopBonusAvailableInMilliseconds", 1000000,
			"availabilityNextBonus", "waiting",
			"shopBonusValue", 500l
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse shopBonusCollect() {
		// Same awarded amount and type as timeBonusCollect.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"awardedBonusAmount", 500l
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse jackpots() {
		// Two game modes, fun and cash, each listing two jackpots with a per-second increment and
		// a cap given as double literals.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"jackpotTypes", new Vector<Object>() {{
				add(HashtableUtils.fromPairs(
					"gameMode", "fun",
					"jackpots", new Vector<Object>() {{
						add(HashtableUtils.fromPairs(
							"gameId", 1,
							"amountIncrementPerSec", 0.01,
							"maxWinnableAmount", 2200.00
						));
						add(HashtableUtils.fromPairs(
							"gameId", 3,
							"amountIncrementPerSec", 0.04,
							"maxWinnableAmount", 670.00
						));
					}}
				));
				add(HashtableUtils.fromPairs(
						"gameMode", "cash",
						"jackpots", new Vector<Object>() {{
							add(HashtableUtils.fromPairs(
								"gameId", 5,
								"amountIncrementPerSec", 0.1,
								"maxWinnableAmount", 200.00
							));
							add(HashtableUtils.fromPairs(
								"gameId", 9,
								"amountIncrementPerSec", 0.34,
								"maxWinnableAmount", 67.00
							));
						}}
					));
			}}
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse dailyBonusCollect() {
		// Awards 342 as an Integer.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"awardedBonusAmount", 342
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse dailyBonusValues() {
		// An Integer array of four values and a winningIndex of 2, which must stay within those
		// four entries.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"bonusGambleValues", new Integer[] { 23, 34, 312, 456 },
			"winningIndex", 2
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse playerCustomDataGet() {
		// One member each of int, double and string type.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"number", 23,
			"float", 3.4d,
			"string", "anyString"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse playerCustomDataSet() {
		// new String() gives a body with no content, like confirmEmail.
		String json = new String();
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse healthCheck() {
		// A version string and a database flag of true.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
				"version", "12.234.5656",
				"isDatabaseConnectionAvailable", true
		));

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse gameSessionsUnfinishedFun() {
		// Two unfinished sessions, each with a nested game object and its funMoney, written with
		// block comments and commas after them.
		String json = "{\n" +
				"  /* The player's unfinished fun-money game sessions. */\n" +
				"  \"sessions\": [\n" +
				"    {\n" +
				"      \"id\": 12345,\n" +
				"      \"game\": {\n" +
				"        \"gameId\": 98,\n" +
				"        \"gameName\": \"Golden Poker Deluxe\"\n" +
				"      }\n" +
				"      /* The fun money in the session wallet. */,\n" +
				"      \"funMoney\": 76543210\n" +
				"    },\n" +
				"    {\n" +
				"      \"id\": 9326,\n" +
				"      \"game\": {\n" +
				"        \"gameId\": 762,\n" +
				"        \"gameName\": \"Diamond Fruits\"\n" +
				"      }\n" +
				"      /* The fun money in the session wallet. */,\n" +
				"      \"funMoney\": 652384\n" +
				"    }\n" +
				"  ]\n" +
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse gamesStartUrls() {
		// Two games with block comments; the second has an empty url.
		String json = "{\n" +
				"  /* List of pairs: gameId, startUrl (url is empty if we could not build it) */\n" +
				"  \"games\": [\n" +
				"    {\n" +
				"      /* Game identifier */\n" +
				"      \"id\": 1\n" +
				"      /* Url to start game. Empty if we could not build it */,\n" +
				"      \"url\": \"http://absolute.com/relative\"\n" +
				"    },\n" +
				"    {\n" +
				"      /* Game identifier */\n" +
				"      \"id\": 2\n" +
				"      /* Url to start game. Empty if we could not build it */,\n" +
				"      \"url\": \"\"\n" +
				"    }\n" +
				"  ]\n" +
				"}";

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse jwtAuthenticationToken() {
		// Empty JSON object body with status 200.
		return new MockResponse("{}", new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse xpLevelDetails() {
		// The player is at level 1 with 23 of 50 XP, and bet ranges are given for both the current
		// and the next level.
		String json = "{\n" +
				"  \"currentLevel\": 1,\n" +
				"  \"currentLevelXP\": 23,\n" +
				"  \"currentLevelMaxXP\": 50,\n" +
				"  \"nextLevelMaxXP\": 70,\n" +
				"  \"currentLevelBetSettings\": {\n" +
				"    \"minBet\": 10,\n" +
				"    \"maxBet\": 100,\n" +
				"    \"defaultBet\": 30\n" +
				"  },\n" +
				"  \"nextLevelBetSettings\": {\n" +
				"    \"minBet\": 2,\n" +
				"    \"maxBet\": 30,\n" +
				"    \"defaultBet\": 5\n" +
				"  }\n" +
				"}"; 
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse timedCoinpacks() {
		// The same three packs as coinpacks, without lastPurchasedCoinpackId; the campaigId key is
		// kept exactly as spelled.
		String json = "{\n" +
				"  \"coinpacks\": [\n" +
				"    {\n" +
				"      \"id\": \"CoinpackId1\",\n" +
				"      \"price\": 1.0,\n" +
				"      \"twists\": 15000,\n" +
				"      \"tier\": \"L\",\n" +
				"      \"campaigId\": 111,\n" +
				"      \"promotionPercentage\": 50\n" +
				"    },\n" +
				"    {\n" +
				"      \"id\": \"CoinpackId2\",\n" +
				"      \"price\": 10.0,\n" +
				"      \"twists\": 16000,\n" +
				"      \"tier\": \"XL\",\n" +
				"      \"campaigId\": 111,\n" +
				"      \"promotionPercentage\": 60\n" +
				"    },\n" +
				"    {\n" +
				"      \"id\": \"CoinpackId3\",\n" +
				"      \"price\": 100.0,\n" +
				"      \"twists\": 17000,\n" +
				"      \"tier\": \"XXL\",\n" +
				"      \"campaigId\": 111,\n" +
				"      \"promotionPercentage\": 70\n" +
				"    }\n" +
				"  ]\n" +
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse boosters() {
		// Three boosters written with block comments, each comma placed after its comment.
		String json = "{\n" +
				"  \"boosters\": [\n" +
				"    {\n" +
				"      /* Booster shop item ID. */\n" +
				"      \"id\": \"booster_3\"\n" +
				"      /* Price in player's currency. */,\n" +
				"      \"price\": 100.99\n" +
				"      /* Booster type ID. */,\n" +
				"      \"typeId\": 9\n" +
				"      /* Percentage to be applied on base boosted value. Always positive. */,\n" +
				"      \"percentage\": 500\n" +
				"      /* Time duration the booster has an effect after it was assigned to the player. Always positive. */,\n" +
				"      \"durationInMinutes\": 183\n" +
				"    },\n" +
				"    {\n" +
				"      /* Booster shop item ID. */\n" +
				"      \"id\": \"booster_23\"\n" +
				"      /* Price in player's currency. */,\n" +
				"      \"price\": 10.99\n" +
				"      /* Booster type ID. */,\n" +
				"      \"typeId\": 8\n" +
				"      /* Percentage to be applied on base boosted value. Always positive. */,\n" +
				"      \"percentage\": 501\n" +
				"      /* Time duration the booster has an effect after it was assigned to the player. Always positive. */,\n" +
				"      \"durationInMinutes\": 813\n" +
				"    },\n" +
				"    {\n" +
				"      /* Booster shop item ID. */\n" +
				"      \"id\": \"booster_123\"\n" +
				"      /* Price in player's currency. */,\n" +
				"      \"price\": 1.99\n" +
				"      /* Booster type ID. */,\n" +
				"      \"typeId\": 7\n" +
				"      /* Percentage to be applied on base boosted value. Always positive. */,\n" +
				"      \"percentage\": 502\n" +
				"      /* Time duration the booster has an effect after it was assigned to the player. Always positive. */,\n" +
				"      \"durationInMinutes\": 381\n" +
				"    }\n" +
				"  ]\n" +
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse coinpacks() {
		// Three packs priced 1, 10 and 100, plus the id of the last purchased pack.
		String json = "{\n" +
				"  \"coinpacks\": [\n" +
				"    {\n" +
				"      \"id\": \"CoinpackId1\",\n" +
				"      \"price\": 1.0,\n" +
				"      \"twists\": 15000,\n" +
				"      \"tier\": \"L\",\n" +
				"      \"campaigId\": 111,\n" +
				"      \"promotionPercentage\": 50\n" +
				"    },\n" +
				"    {\n" +
				"      \"id\": \"CoinpackId2\",\n" +
				"      \"price\": 10.0,\n" +
				"      \"twists\": 16000,\n" +
				"      \"tier\": \"XL\",\n" +
				"      \"campaigId\": 111,\n" +
				"      \"promotionPercentage\": 60\n" +
				"    },\n" +
				"    {\n" +
				"      \"id\": \"CoinpackId3\",\n" +
				"      \"price\": 100.0,\n" +
				"      \"twists\": 17000,\n" +
				"      \"tier\": \"XXL\",\n" +
				"      \"campaigId\": 111,\n" +
				"      \"promotionPercentage\": 70\n" +
				"    }\n" +
				"  ],\n" +
				"  \"lastPurchasedCoinpackId\": \"LastCoinpackId\"\n" +
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse vipStatus() {
		// vipLevel None with 1234 points.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"vipLevel", "None",
			"points", 1234,
			"expireDate", "2018-02-02T09:58:04.269Z"
		));

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse vipLogin() {
		// vipLevel None with zero points and zero points needed.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"vipLevel", "None",
			"points", 0,
			"pointsNeeded", 0,
			"expireDate", "2018-03-26T10:16:29.250Z"
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse consentGet() {
		// The last answer accepted version 1.0 while the latest is 1.1, which is why
		// hasAcceptedLatestVersion is false.
		String json = "{\n" +
				"  /* Whether the player has accepted the latest version of the consent for the site */\n" +
				"  \"hasAcceptedLatestVersion\": false\n" +
				"  /* The last version of the consent for the site */,\n" +
				"  \"consentLatestVersion\": \"1.1\"\n" +
				"  /* Information about the last consent to which the player has provided an answer (if ever given, otherwise null / missing) */,\n" +
				"  \"lastKnownConsent\": {\n" +
				"    /* Version of consent for which we have an answer from the player (accepted or rejected) */\n" +
				"    \"consentVersion\": \"1.0\"\n" +
				"    /* Date and time the player has provided an answer to this consent (accepted or rejected) */,\n" +
				"    \"consentDateUtc\": \"2018-02-14T10:44:48.5353677Z\"\n" +
				"    /* Whether the consent has been accepted or not */,\n" +
				"    \"wasAccepted\": true\n" +
				"  }\n" +
				"}";
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse consentSet() {
		// Empty object from JsonCodec.
		String json = JsonCodec.toJson(new Hashtable<>());
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse gamesSettings() {
		// A bet range of 50 to 300.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"minBet", 50,
			"maxBet", 300
		));
		
		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}
	
	private static MockResponse recommendedGames() {
		// Game ids are ranked by their position in the list: 100 first, then 51, then 45.
		String json = JsonCodec.toJson(HashtableUtils.fromPairs(
			"rankedGameIds", new Vector<Integer>() {{
				add(100);
				add(51);
				add(45);
			}}
		));

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse playerPackages() {
		// The top-level body is a JSON array, not an object, so readers must parse it as a list.
		String json = "[\n" +
				"  {\n" +
				"    \"id\": 0,\n" +
				"    \"gameIds\": [\n" +
				"      109, 127\n" +
				"    ],\n" +
				"    \"roundsLeft\": 0,\n" +
				"    \"roundsTotal\": 0,\n" +
				"    \"state\": \"New\",\n" +
				"    \"expirationDate\": \"2018-10-16T08:41:14.824Z\",\n" +
				"    \"stakeMoneyType\": \"RealMoney\"\n" +
				"  }\n" +
				"]";

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse playerGamesPackages() {
		// Also a top-level array, holding one package with a nested wageringCap.
		String json = "[\n" +
				"  {\n" +
				"    \"packageId\": 0,\n" +
				"    \"action\": \"PromptUser\",\n" +
				"    \"roundsAmount\": 0,\n" +
				"    \"expirationDate\": \"2018-10-16T08:41:14.832Z\",\n" +
				"    \"wageringCap\": {\n" +
				"      \"amount\": 0,\n" +
				"      \"currencyCode\": \"string\",\n" +
				"      \"currencySymbol\": \"string\"\n" +
				"    }\n" +
				"  }\n" +
				"]";

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse playerGamesPackageAccept() {
		// Empty JSON object body with status 200.
		String json = "{}";

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse playerGamesPackageReject() {
		// Empty JSON object body with status 200.
		String json = "{}";

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse playerGamesPackage() {
		// Zero rounds and zero winnings, with string-typed currency fields.
		String json = "{\n" +
				"  \"roundsPlayed\": 0,\n" +
				"  \"roundsTotal\": 0,\n" +
				"  \"wonAmount\": 0,\n" +
				"  \"currencyCode\": \"string\",\n" +
				"  \"currencySymbol\": \"string\"\n" +
				"}";

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

	private static MockResponse playersBoosters() {
		// One booster with zero percentage and zero time remaining, its start and expiry given as
		// the same instant.
		String json = "{\n" +
				"  \"playerBoosters\": [\n" +
				"    {\n" +
				"      \"boosterTypeId\": 0,\n" +
				"      \"percentage\": 0,\n" +
				"      \"startDateUtc\": \"2019-03-27T13:36:07.936Z\",\n" +
				"      \"expireDateUtc\": \"2019-03-27T13:36:07.936Z\",\n" +
				"      \"timeRemainingInSeconds\": 0\n" +
				"    }\n" +
				"  ]\n" +
				"}";

		return new MockResponse(json, new Hashtable<String, String>(), Nrgs.HTTP_STATUS_SUCCESS_200);
	}

}
