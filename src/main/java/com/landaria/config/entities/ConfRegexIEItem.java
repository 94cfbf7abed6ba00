/*
 * One link rule pairing a regex with an internal flag; validateFields compiles the regex into
 * regexPattern.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public class ConfRegexIEItem extends ConfBase {
    @SerializedName("Regex")
    public String regex;
    @SerializedName("Internal")
    public Boolean isInternal;

    @Override
    public void validateFields() {
        this.regex = AppConfig.checkAndConfigure(this.regex);
        this.isInternal = AppConfig.checkAndConfigure(this.isInternal);
        // Null compiles as the empty pattern rather than throwing; a malformed regex throws
        // PatternSyntaxException from validateFields.
        this.regexPattern = Pattern.compile(this.regex == null ? "" : this.regex);
    }

    public Pattern regexPattern;
}
