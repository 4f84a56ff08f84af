// Stand-in for the scanning vendor's barcode format selector (no registry serves it).
package com.barcode.format;

import java.util.HashSet;
import java.util.Set;

public class FormatSelector {

    private final Set<Integer> formats = new HashSet<>();

    public FormatSelector() {
    }

    public void addFormat(int format) {
        formats.add(format);
    }
}
