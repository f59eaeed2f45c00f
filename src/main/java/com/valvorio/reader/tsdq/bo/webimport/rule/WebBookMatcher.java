/*
 * Pairs a host with a regular expression that decides whether a URL on that host gets
 * site-specific parsing in SourceManager. Equality and hashing use both fields.
 */
package com.valvorio.reader.tsdq.bo.webimport.rule;

import java.util.Objects;
import java.util.regex.Pattern;

public class WebBookMatcher {
    public String host;
    public String reg;

    public boolean match(String url) {
        if (url == null || reg == null) return false;
        return Pattern.compile(reg).matcher(url).find();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof WebBookMatcher)) return false;
        // canEqual is checked on the other object, so a subclass that overrides it can refuse
        // equality.
        return ((WebBookMatcher) obj).canEqual(this) &&
                Objects.equals(this.getHost(), ((WebBookMatcher) obj).getHost()) &&
                Objects.equals(this.getReg(), ((WebBookMatcher) obj).getReg());
    }

    public boolean canEqual(Object other) {
        return other instanceof WebBookMatcher;
    }

    @Override
    public int hashCode() {
        // With both fields null, the result is (59 + 43) * 59 + 43 = 6061.
        int result = 59 + (this.getHost() == null ? 43 : this.getHost().hashCode());
        result = result * 59 + (this.getReg() == null ? 43 : this.getReg().hashCode());
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("WebBookMatcher(host=")
                .append(this.getHost())
                .append(", reg=")
                .append(this.getReg())
                .append(")")
                .toString();
    }

    public String getHost() {
        return host;
    }

    public String getReg() {
        return reg;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setReg(String reg) {
        this.reg = reg;
    }
}
