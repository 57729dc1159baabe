/*
 * Maps each object of the services array to a ServiceItem in array order. The shared instance
 * holds no state, so any thread may use it.
 */
package api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import model.ServiceItem;

/**
 * Turns the services JSON of one category (the answer of ApiClient.loadServices, also handed to
 * the service list as the "services_json" extra) into service items.
 */
public class ServiceRepository {
    private static final ServiceRepository instance = new ServiceRepository();

    public static ServiceRepository getInstance() {
        return instance;
    }

    /**
     * id, title, price, min and max are required, and a missing one throws. The other fields fall
     * back to 0, an empty string or false.
     */
    public ArrayList<ServiceItem> parseServices(JSONObject json) throws JSONException {
        ArrayList<ServiceItem> services = new ArrayList<>();
        JSONArray array = json.getJSONArray("services");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ServiceItem item = new ServiceItem();
            item.setId(o.getInt("id"));
            item.setTitle(o.getString("title"));
            item.setPrice(o.getInt("price"));
            item.setPriceOff(o.optInt("priceOff"));
            item.setMin(o.getInt("min"));
            item.setMax(o.getInt("max"));
            item.setIcon(o.optString("icon"));
            item.setNeedCustomData(o.optBoolean("needCustomData"));
            item.setDescription(o.optString("description"));
            item.setAverageTime(o.optString("averageTime"));
            item.setUrlExample(o.optString("urlExample"));
            item.setUrlHelp(o.optString("urlHelp"));
            // visible alone defaults to true, so a service without the key counts as visible.
            item.setVisible(o.optBoolean("visible", true));
            item.setCompletedCount(o.optInt("completedCount"));
            item.setRank(o.optInt("rank"));
            item.setOrderCount(o.optInt("orderCount"));
            services.add(item);
        }
        return services;
    }
}
