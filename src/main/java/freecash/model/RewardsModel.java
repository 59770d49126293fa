/*
 * Mutable holder for one reward choice, filled through setters with no checks. Its category is an
 * int code and its currency is free text.
 */
package freecash.model;

/**
 * A redeemable reward; category 1 is PayPal, 2 Bitcoins, 3 Amazon.
 */
public class RewardsModel {
    /**
     * 0 until setId is called.
     */
    private int id;
    /**
     * Not checked against any range; any int is accepted.
     */
    private int category;
    private String currency;
    private String title;
    /**
     * amount and points are independent ints: nothing here derives one from the other or keeps
     * them in step.
     */
    private int amount;
    private int points;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
