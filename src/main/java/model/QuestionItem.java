/*
 * Holds one help-question row. The expanded flag is view state kept on the item itself, so it
 * lasts as long as the item list does.
 */
package model;

/**
 * One help question with its answer. Type 0 is the local "other questions" entry that opens
 * a new ticket; expanded tells whether the row shows its answer.
 */
public class QuestionItem {
    private int type;
    private String title;
    private String answer;
    /**
     * Not part of the server data. It starts as false, so every question first shows collapsed.
     */
    private boolean expanded;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
