/*
 * Holds one change-log entry. The date stays as the text received, and the order of entries comes
 * from the id.
 */
package model;

/**
 * One entry of the services' change log; a higher id is newer.
 */
public class ServiceUpdate {
    /**
     * Compare ids to tell which entry is newer; the date text is not parsed here.
     */
    private int id;
    private String title;
    private String description;
    private String date;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
