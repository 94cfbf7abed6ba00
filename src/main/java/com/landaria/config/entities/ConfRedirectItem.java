/*
 * One redirect rule, a regex string plus a type, whose regex is compiled into regexPattern by
 * validateFields.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public class ConfRedirectItem extends ConfBase {
    @SerializedName("Regex")
    public String regex;

    @Override
    public void validateFields() {
        this.regex = AppConfig.checkAndConfigure(this.regex);
        this.type = AppConfig.checkAndConfigure(this.type);
        // A null regex compiles as the empty pattern instead of throwing; a malformed one throws
        // PatternSyntaxException here.
        this.regexPattern = Pattern.compile(this.regex == null ? "" : this.regex);
    }

    @SerializedName("Type")
    public String type;
    public Pattern regexPattern;
}
