/*
 * Describes one piece of code to inject, with its type, code URL and regex. Validation defaults
 * the strings to empty and compiles the regex into regexPattern, while TCodeInject maps the type
 * string to CSS or JS.
 */
package com.landaria.config.entities;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

import java.util.regex.Pattern;

public class ConfCodeInjectingItem extends ConfBase {
	@SerializedName("Type")        public String type;
	@SerializedName("Code_Url")    public String codeUrl;
	@SerializedName("Regex")       public String regex;

	public Pattern regexPattern;

    @Override
    public void validateFields() {
        this.regex = AppConfig.checkAndConfigure(this.regex);
        this.codeUrl = AppConfig.checkAndConfigure(this.codeUrl);
        this.type = AppConfig.checkAndConfigure(this.type);

        // A malformed regex makes Pattern.compile throw PatternSyntaxException out of
        // validateFields.
        this.regexPattern = Pattern.compile(this.regex == null ? "" : this.regex);
    }

    public enum TCodeInject {
        CSS ("css"),
        JS  ("js");

        public String type;

        TCodeInject (String type) {
            this.type = type;
        }

        public boolean isType(String type) {
            if (!UString.stringExists(type))
                return false;
            return this.type.toLowerCase().equals(type.toLowerCase());
        }

        @Nullable
        public static TCodeInject getType(String type) {
            // Matching ignores case, so "CSS" or "Js" resolve; blank or unknown types give null.
            if (!UString.stringExists(type))
                return null;
            else {
                if (CSS.type.equalsIgnoreCase(type))
                    return CSS;
                else if (JS.type.equalsIgnoreCase(type))
                    return JS;
            }
            return null;
        }
    }
}
