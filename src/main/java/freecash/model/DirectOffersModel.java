/*
 * Mutable holder for one offer's values, filled field by field through its setters and read back
 * through its getters. No method checks, converts or copies a value, so every field stays null or
 * 0 until set.
 */
package freecash.model;

/**
 * An offer from the direct offers list.
 */
public class DirectOffersModel {
    private int offerId;
    private String title;
    private String description;
    private String icon;
    /**
     * Free text; nothing here restricts it to known values.
     */
    private String type;
    private String packageName;
    private String url;
    /**
     * Whole number. It is 0 both when unset and when set to 0, so the two cases can't be told
     * apart here.
     */
    private int credit;

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }
}
