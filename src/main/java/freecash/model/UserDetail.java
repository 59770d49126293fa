/*
 * Mutable holder for a looked-up user's name, active flag and referral id, all kept as text and
 * set and read without checks.
 */
package freecash.model;

/**
 * The owner of a looked-up referral id.
 */
public class UserDetail {
    private String firstName;
    private String lastName;
    /**
     * A string, not a boolean; callers interpret its text. It is null until set.
     */
    private String isActive;
    private String referralId;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getReferralId() {
        return referralId;
    }

    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }
}
