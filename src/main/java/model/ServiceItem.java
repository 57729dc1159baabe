/*
 * Holds one orderable service. Its identity is the id alone, so two objects with the same id are
 * equal even when their prices or counters differ. Several fields feed the service list's sorts
 * and filter listed in SortOption.
 */
package model;

/**
 * A service that can be ordered: prices, quantity limits, help texts and the counters the
 * service list sorts by.
 */
public class ServiceItem {
    private int id;
    private String title;
    /**
     * Used by the price sorts, SortOption values 1 (low to high) and 2 (high to low).
     */
    private int price;
    private int priceOff;
    /**
     * min and max bound the quantity a user may order. Both setters store any value as given.
     */
    private int min;
    private int max;
    private String icon;
    /**
     * Read through needsCustomData rather than an is or get name.
     */
    private boolean needCustomData;
    private String description;
    private String averageTime;
    private String urlExample;
    private String urlHelp;
    /**
     * True when the service is currently available; the list's filter (option 5) keeps only
     * these.
     */
    private boolean visible;
    /**
     * The counter behind the "most completed" sort, SortOption value 3.
     */
    private int completedCount;
    /**
     * The value behind the "top ranked" sort, SortOption value 4.
     */
    private int rank;
    /**
     * The counter behind the default "most ordered" sort, SortOption value 0.
     */
    private int orderCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPriceOff() {
        return priceOff;
    }

    public void setPriceOff(int priceOff) {
        this.priceOff = priceOff;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean needsCustomData() {
        return needCustomData;
    }

    public void setNeedCustomData(boolean needCustomData) {
        this.needCustomData = needCustomData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(String averageTime) {
        this.averageTime = averageTime;
    }

    public String getUrlExample() {
        return urlExample;
    }

    public void setUrlExample(String urlExample) {
        this.urlExample = urlExample;
    }

    public String getUrlHelp() {
        return urlHelp;
    }

    public void setUrlHelp(String urlHelp) {
        this.urlHelp = urlHelp;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    /**
     * Two ServiceItems are equal when their ids match; a probe that carries only an id finds the
     * matching entry with indexOf.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceItem)) return false;
        // Only ids are compared. An item with id 7 and price 100 equals one with id 7 and price
        // 120, so an updated copy can find its older entry in a list.
        return id == ((ServiceItem) o).id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode in agreement with equals.
        return id;
    }
}
