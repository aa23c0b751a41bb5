/*
 * Reads a named property from arbitrary objects by reflection, preferring a public no-argument
 * method named get plus the name and falling back to a public field with that name. The resolved
 * member is cached for the last object class seen and is looked up again only when the class
 * changes.
 */
package com.norvania.data;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UniformProperty {
    private String name = null;
    private Class itemClass = null;
    private Method getter = null;
    private Field field = null;
    
    public UniformProperty(String propertyName) {
        name = propertyName;
    }
    
    public String name() {
        return name;
    }

    /**
     * A failed lookup leaves that member unset, and with neither member found the object itself
     * comes back unchanged; an exception while invoking or reading gives null.
     */
    public Object get(Object object) {
        Object value = object;
        if (name != "" && value != null) {
            Class currentClass = value.getClass();
            // Alternating item classes forces a new reflective lookup on every class change.
            if (itemClass != currentClass) {
                itemClass = currentClass;
                try {
                    getter = currentClass.getMethod("get"+name);
                    field = null;
                } catch (Exception e) {
                    getter = null;
                }
                if (getter == null) {
                    try {
                        field = currentClass.getField(name);
                    } catch (Exception e) {
                        field = null;
                    }
                }
            }
            try {
                if (getter != null) value = getter.invoke(value);
                if (field != null) value = field.get(value);
            } catch (Exception e) {
                value = null;
            }
        }
        return value;
    }
}
