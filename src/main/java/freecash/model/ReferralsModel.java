/*
 * Mutable holder for one referred user's values. Every field is text, and the accessors do no
 * checks or conversion.
 */
package freecash.model;

/**
 * One referred user in a referral level.
 */
public class ReferralsModel {
    private String email;
    private String profilePic;
    /**
     * Stored as given and never parsed, so its format is whatever the caller supplied.
     */
    private String registrationDate;
    private String firstName;
    private String lastName;
    /**
     * A string, not a boolean: callers compare its text themselves. It is null until setIsUnlocked
     * is called.
     */
    private String isUnlocked;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getIsUnlocked() {
        return isUnlocked;
    }

    public void setIsUnlocked(String isUnlocked) {
        this.isUnlocked = isUnlocked;
    }
}
