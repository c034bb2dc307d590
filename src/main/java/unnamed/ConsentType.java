/*
 * Kinds of consent, each tied to the string toString returns. GeneralTerms maps to a longer string
 * than its constant name.
 */
package unnamed;

public enum ConsentType
{
    OperatorSwitch("OperatorSwitch"),
    GeneralTerms("GeneralTermsAndConditions"),
    DataPrivacyPolicy("DataPrivacyPolicy"),
    MarketingProfiling("MarketingProfiling"),
    PlayerFundsProtection("PlayerFundsProtection");
    
    private final String value;
    
    ConsentType(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return this.value;
    }
}
