package freecash.model;

/**
 * One referral level and its count, both kept as text.
 */
public class RefChainModel {
    private String level;
    private String count;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
