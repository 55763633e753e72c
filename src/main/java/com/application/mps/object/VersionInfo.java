/*
 * Holds the one domain list that JsonParser refills and the domain test reads.
 */
package com.application.mps.object;

import java.util.ArrayList;
import java.util.List;

public class VersionInfo {
    private final List<String> domainsList = new ArrayList<>();

    public List<String> getDomainsList() {
        return domainsList;
    }
}
