package com.landaria.config.entities;

/**
 * A config section: fills its absent fields with defaults after deserialization.
 */
public interface IConfBase {
    /**
     * Gson leaves fields missing from the JSON null, so this must run before any field is read.
     */
    void validateFields();
}
