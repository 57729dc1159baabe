/*
 * Holds one help-question category: an id and a title.
 */
package model;

/**
 * A help-question category; id 0 is the local "other questions" entry.
 */
public class QuestionCategory {
    /**
     * A server category with id 0 would be taken for the local entry.
     */
    private int id;
    private String title;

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
}
