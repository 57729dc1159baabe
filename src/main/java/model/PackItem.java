/*
 * Holds one entry of a service's pack list.
 */
package model;

/**
 * A ready-made pack of a service: count units for price. The entry with count 0 stands for
 * an order of a quantity the user types.
 */
public class PackItem {
    private int id;
    private int price;
    /**
     * Zero does not mean an empty pack but the entry for a quantity the user types, so its price
     * cannot be read as the cost of count units.
     */
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
