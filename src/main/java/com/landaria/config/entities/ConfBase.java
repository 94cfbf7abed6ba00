/*
 * Abstract base of the config sections; each subclass must supply validateFields from IConfBase.
 */
package com.landaria.config.entities;

public abstract class ConfBase implements IConfBase {
    public ConfBase() {
    }
}
