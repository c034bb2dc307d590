package unnamed;

public class User {
    public String nickname;
    public Double userId;
    public String firstName;
    public String lastNameFirstLetter;
    public Boolean isMale;
    public String nicknameMasked;

    /**
     * Shows only nickname; userId, firstName and lastNameFirstLetter stay out of output.
     */
    public String toString() {
        return "User - nickname: " + this.nickname;
    }
}
