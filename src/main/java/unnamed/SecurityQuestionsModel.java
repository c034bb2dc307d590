/*
 * Holds the security question strings in a storage-backed data model under one key; the setter
 * writes them through a transaction and the getter casts the stored value back to a string array.
 */
package unnamed;

public class SecurityQuestionsModel extends DataModel {

    public static final String MODEL_KEY = "NrgsUserFun";

    public SecurityQuestionsModel(StateStorage storage) {
        super(MODEL_KEY, storage);

        add("security_questions", String[].class);
    }

    public void setSecurityQuestions(String[] questions) {
        beginTransaction().put("security_questions", questions).commit();
    }

    public String[] getSecurityQuestions() {
        return (String[]) get("security_questions");
    }
}
