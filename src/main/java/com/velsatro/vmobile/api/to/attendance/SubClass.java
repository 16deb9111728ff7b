/*
 * Stores two strings with getters and setters. toString returns Name alone, so printing an
 * instance shows its name, or null if Name was never set.
 */
package com.velsatro.vmobile.api.to.attendance;

import com.velsatro.vmobile.api.to.To;

public class SubClass extends To {
    /** Identificador utilizado para dizer que a aplicação não encontrou turmas. */
    public static final String INVALID_CLASS_ID = "-1";

    private String Id;
    private String Name;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    @Override
    public String toString() {
        return Name;
    }
}
