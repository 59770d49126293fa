package freecash.model;

/**
 * One referred user in a referral level. Setters and getters keep the one-letter names their
 * callers use; the comments say which JSON field each one carries.
 */
public class ReferralsModel {
    private String email;
    private String profilePic;
    private String registrationDate;
    private String firstName;
    private String lastName;
    private String isUnlocked;

    // "profile_pic"
    public String a() {
        return profilePic;
    }

    // "email"
    public void a(String email) {
        this.email = email;
    }

    // "registration_date"
    public String b() {
        return registrationDate;
    }

    // "profile_pic"
    public void b(String profilePic) {
        this.profilePic = profilePic;
    }

    // "f_name"
    public String c() {
        return firstName;
    }

    // "registration_date"
    public void c(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    // "is_unlocked"
    public String d() {
        return isUnlocked;
    }

    // "f_name"
    public void d(String firstName) {
        this.firstName = firstName;
    }

    // "l_name"
    public void e(String lastName) {
        this.lastName = lastName;
    }

    // "is_unlocked"
    public void f(String isUnlocked) {
        this.isUnlocked = isUnlocked;
    }
}
