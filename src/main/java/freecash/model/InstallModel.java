/*
 * Mutable holder for the values of one install record, set and read through plain accessors with
 * no checks or conversion. The offer is referenced by an int id, while the user id is kept as
 * text.
 */
package freecash.model;

/**
 * An offer install recorded in the bw_installs table.
 */
public class InstallModel {
    private int id;
    private int offerId;
    private String packageName;
    private String installName;
    private String userId;
    /**
     * 0 when never set.
     */
    private int credits;
    /**
     * Plain text with no fixed set of values here; null until setStatus is called.
     */
    private String status;

    public void setId(int id) {
        this.id = id;
    }

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getInstallName() {
        return installName;
    }

    public void setInstallName(String installName) {
        this.installName = installName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
