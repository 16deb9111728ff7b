/*
 * Holds one named parameter of a ticket request, with its value, numeric type and id, read from
 * JSON or set field by field.
 */
package com.velsatro.vmobile.api.to.ia.request.send;

import org.json.JSONObject;

public class Parameters {

    private String      Name;
    private String      Value;
    private double      Type;
    private String      Id;

    public Parameters(){         }

    public Parameters(JSONObject jsonObject)
    {
        this.Name   = jsonObject.optString("Name");
        this.Value  = jsonObject.optString("Value");
        // optDouble yields NaN when "Type" is missing or cannot be parsed as a number, and NaN
        // equals nothing, so getType() == 0 is false for such input.
        this.Type   = jsonObject.optDouble("Type");
        this.Id     = jsonObject.optString("Id");
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public double getType() {
        return Type;
    }

    public void setType(double type) {
        Type = type;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

}
