package unnamed;

public class User {
    public String nickname;
    public Double balance;
    public String email;
    public String phone;
    public Boolean verified;
    public String country;

    /**
     * Shows only nickname; email, phone and balance stay out of output.
     */
    public String toString() {
        return "User - nickname: " + this.nickname;
    }
}
