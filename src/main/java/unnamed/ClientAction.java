/*
 * Actions the client can be told to take, each tied to a camel-case string. toString returns that
 * string and fromString parses it back.
 */
package unnamed;

public enum ClientAction
{
    PROMPT_USER("PromptUser"),
    START_GAME("StartGame");

    private String value;

    ClientAction(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return this.value;
    }

    /**
     * Null input and unmatched strings both return null. Matching ignores case, so "startgame"
     * gives START_GAME.
     */
    public static ClientAction fromString(String desc)
    {
        ClientAction result = null;
        if (desc != null)
        {
            for (ClientAction action : ClientAction.values())
            {
                if (action.toString().equalsIgnoreCase(desc))
                {
                    result = action;
                    break;
                }
            }
        }

        return result;
    }
}
