package unnamed;

/**
* Provides methods to check if a rule defined applies to given input.
*/
public interface Rule {

    /**
    * Set the outcome of a given rule, does nothing if rule is predefined.
    *
    * @param outcome sets the result of this rule
    */
    public void setOutcome(boolean outcome);

    /**
    * Executes predefined rule and provides the result.
    * @return {@code true} if the rule is satisfied
    *         {@code false} otherwise
    */
    public boolean evaluate();

    /**
    * Provides a description of the rule.
    * @return the message of this rule
    */
    public String getMessage();
}
