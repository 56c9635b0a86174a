package com.garritix.main.li.client.env;

import java.util.Collection;
import java.util.Collections;

/**
 * Package lists the engine consults.
 */
public class PackageLists {
    /**
     * Clones whose custom notification views are posted as they are, not wrapped in the host's
     * notification layout. None is listed in this build.
     */
    public static final Collection<String> NO_WRAP_PACKAGES = Collections.emptySet();
}
