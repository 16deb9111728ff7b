/*
 * Describes one parameter attached to a ticket, read from JSON: id, name, value, a list of lookup
 * values and numeric settings for required, type, maximum length, display order and visibility.
 * The JSON constructor builds the lookup list from either an array or a single object. It reads
 * the numeric settings as doubles, so each missing one becomes NaN. Name and value become Java
 * null for absent or JSON-null keys, unlike id.
 */
package com.velsatro.vmobile.api.to.ia.ticket;

import com.velsatro.vmobile.api.to.ia.request.params.LookupValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parameters {

    private String                  id;
    /**
     * Not null after the JSON constructor; holds zero or more entries in the order they appear in
     * the JSON.
     */
    private ArrayList<LookupValues> lookupValues;
    private double                  required;
    private double                  type;
    private double                  maxLength;
    private String                  name;
    private double                  displayOrder;
    private double                  visible;
    private String                  value;

    public Parameters(){         }

    public Parameters(JSONObject jsonObject)
    {
        this.id             = jsonObject.optString("Id");
        this.lookupValues   = new ArrayList<>();
        // An array adds each object element in order and skips any other element; a single object
        // becomes a one-element list; a missing key or any other value leaves the list empty.
        JSONArray lookupArray = jsonObject.optJSONArray("LookupValues");
        if (lookupArray != null) {
            int len = lookupArray.length();
            for (int i=0;i<len;i++){
                JSONObject lookupObj = lookupArray.optJSONObject(i);
                if (lookupObj != null) {
                    this.lookupValues.add(new LookupValues(lookupObj));
                }
            }
        } else {
            JSONObject lookupObj = jsonObject.optJSONObject("LookupValues");
            if (lookupObj != null) {
                this.lookupValues.add(new LookupValues(lookupObj));
            }
        }
        // Required and Visible are kept as doubles. A JSON true or false is not a number, so
        // optDouble turns it into NaN, while 1 and 0 come through as 1.0 and 0.0.
        this.required       = jsonObject.optDouble("Required");
        this.type           = jsonObject.optDouble("Type");
        this.maxLength      = jsonObject.optDouble("MaxLength");
        // isNull is true both for a missing key and for a JSON null, so either case stores Java
        // null here. Id, read by optString alone, gets a non-null string instead.
        this.name           = jsonObject.isNull("Name")           ? null : jsonObject.optString("Name");
        this.displayOrder   = jsonObject.optDouble("DisplayOrder");
        this.visible        = jsonObject.optDouble("Visible");
        this.value          = jsonObject.isNull("Value")          ? null : jsonObject.optString("Value");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<LookupValues> getLookupValues() {
        return lookupValues;
    }

    public void setLookupValues(ArrayList<LookupValues> lookupValues) {
        this.lookupValues = lookupValues;
    }

    public double getRequired() {
        return required;
    }

    public void setRequired(double required) {
        this.required = required;
    }

    public double getType() {
        return type;
    }

    public void setType(double type) {
        this.type = type;
    }

    public double getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(double maxLength) {
        this.maxLength = maxLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(double displayOrder) {
        this.displayOrder = displayOrder;
    }

    public double getVisible() {
        return visible;
    }

    public void setVisible(double visible) {
        this.visible = visible;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
