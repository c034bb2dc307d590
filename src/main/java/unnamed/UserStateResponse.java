/*
 * Builds a user state reply from a parsed key table. When the status is OK, the constructor copies
 * scalar keys into boxed fields and turns the state string into an AccountStatus. It also hands
 * each present nested table (balance, currency, geo-IP country and player statistics) to
 * ResponseParsers. FACTORY lets response handling create it from values, headers and a status
 * code.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Every field stays null when the status is not OK or the key is absent. Boxed types keep
 * "missing" apart from false or zero.
 */
public class UserStateResponse extends BaseResponse
{
    /**
     * Lets generic response code build this type without knowing its constructor.
     */
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>()
    {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode)
        {
            return new UserStateResponse(values, headers, statusCode);
        }
    };

    public String nickname;
    public Boolean realMoneyPlayer;

    public Integer levelPoints;

    public String lastLoginSuccess;

    public String languageCode;
    public Boolean emailConfirmed;
    public Boolean gtcAccepted;
    public String documentState;
    public Boolean personalIdentityVerified;
    public String stateReason;
    public Boolean securityAnswerSet;
    /**
     * Not read straight from a key, but converted from the state string by
     * AccountStatus.fromString.
     */
    public AccountStatus state;
    public Boolean birthDayProvided;
    public String userId;

    /**
     * Nested sections, each built by ResponseParsers from its own sub-table.
     */
    public BalanceInfo balance;
    public CurrencyInfo currency;
    public CountryInfo geoIpCountry;
    public PlayerStatistics playerStatistics;

    public UserStateResponse(Hashtable values, Hashtable headers, int statusCode)
    {
        super(values, headers, statusCode);

        if (status.isOk())
        {
            this.nickname = this.getString2("nickname", null);
            // Reply keys differ from field names here: isRealMoneyPlayer fills realMoneyPlayer and
            // hasConfirmedEmail fills emailConfirmed, so renaming a field does not change the key
            // read.
            this.realMoneyPlayer = this.getBoolean("isRealMoneyPlayer", null);
            this.levelPoints = this.getInt2("levelPoints", null);

            this.lastLoginSuccess = this.getString2("lastLoginSuccess", null);

            this.languageCode = this.getString2("languageCode", null);
            this.emailConfirmed = this.getBoolean("hasConfirmedEmail", null);
            this.gtcAccepted = this.getBoolean("hasAcceptedGtc", null);
            this.documentState = this.getString2("documentState", null);
            this.personalIdentityVerified = this.getBoolean("hasPersonalIdentityVerified", null);
            this.stateReason = this.getString2("stateReason", null);
            this.securityAnswerSet = this.getBoolean("isSecurityAnswerSet", null);
            // A missing "state" key passes null into AccountStatus.fromString.
            this.state = AccountStatus.fromString(this.getString2("state", null));
            this.birthDayProvided = this.getBoolean("isBirthDayProvided", null);
            this.userId = this.getString2("userId", null);

            // Nested tables are parsed only when their key is present, checked ignoring case. An
            // absent section leaves the field null rather than holding an empty object.
            if (!this.isMissingIgnoreCase("balance"))
            {
                // Each parser receives this response itself as well as the nested table.
                this.balance = ResponseParsers.parseBalance(this, this.getHashtable("balance"));
            }

            if (!this.isMissingIgnoreCase("currency"))
            {
                this.currency = ResponseParsers.parseCurrency(this, this.getHashtable("currency"));
            }

            if (!this.isMissingIgnoreCase("geoIpCountry"))
            {
                this.geoIpCountry = ResponseParsers.parseCountry(this, this.getHashtable("geoIpCountry"));
            }

            if (!this.isMissingIgnoreCase("playerStatistics"))
            {
                this.playerStatistics = ResponseParsers.parsePlayerInfo(this, this.getHashtable("playerStatistics"));
            }
        }
    }

}
