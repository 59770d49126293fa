package freecash.model;

/**
 * One referral level and its count, both kept as text. Setters and getters keep the one-letter
 * names their callers use.
 */
public class RefChainModel {
    private String level;
    private String count;

    // "level"
    public String a() {
        return level;
    }

    // "level"
    public void a(String level) {
        this.level = level;
    }

    // "count"
    public String b() {
        return count;
    }

    // "count"
    public void b(String count) {
        this.count = count;
    }
}
