/*
 * Holds a category and its services, identified by id alone. needsLoad tells whether the service
 * list and the JSON it came from must still be fetched. The two are set separately, so a loader
 * must set both before the category counts as loaded.
 */
package model;

import java.util.ArrayList;

/**
 * A category of services within a network. Its services are loaded on demand and kept
 * together with the JSON they were parsed from.
 */
public class ServiceCategory {
    private int id;
    private String title;
    /**
     * Null until loaded. Keep it in step with servicesJson, because needsLoad checks both.
     */
    private ArrayList<ServiceItem> services;
    private String servicesJson;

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

    public ArrayList<ServiceItem> getServices() {
        return services;
    }

    public void setServices(ArrayList<ServiceItem> services) {
        this.services = services;
    }

    public String getServicesJson() {
        return servicesJson;
    }

    public void setServicesJson(String servicesJson) {
        this.servicesJson = servicesJson;
    }

    /**
     * True until the category's services and their JSON have been loaded.
     */
    public boolean needsLoad() {
        // Example: three parsed services with a null servicesJson still return true, and so does
        // an empty service list with JSON present. Only both filled return false.
        return services == null || services.isEmpty() || servicesJson == null || servicesJson.isEmpty();
    }

    /**
     * Two ServiceCategorys are equal when their ids match; a probe that carries only an id finds the
     * matching entry with indexOf.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceCategory)) return false;
        return id == ((ServiceCategory) o).id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so categories also work by id as hash keys.
        return id;
    }
}
