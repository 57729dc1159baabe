/*
 * Holds one network group and its categories. Its identity is the numeric id alone, so equals,
 * hashCode and list lookups ignore the title, URL base, icon and categories.
 */
package model;

import java.util.ArrayList;

/**
 * A social network the shop sells services for, with its service categories.
 */
public class NetworkGroup {
    private int id;
    private String title;
    private String urlBase;
    private String icon;
    /**
     * Starts empty and has no setter. getCategories returns this same list, so callers fill it in
     * place, and any change to it changes the group.
     */
    private ArrayList<ServiceCategory> categories = new ArrayList<>();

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

    public String getUrlBase() {
        return urlBase;
    }

    public void setUrlBase(String urlBase) {
        this.urlBase = urlBase;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ArrayList<ServiceCategory> getCategories() {
        return categories;
    }

    /**
     * True when the network has no service categories.
     */
    public boolean isEmpty() {
        // Also guards against null, although the field starts as an empty list.
        return categories == null || categories.isEmpty();
    }

    /**
     * Two NetworkGroups are equal when their ids match; a probe that carries only an id finds the
     * matching entry with indexOf.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkGroup)) return false;
        return id == ((NetworkGroup) o).id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so groups also work by id as HashMap keys or in a HashSet.
        return id;
    }
}
