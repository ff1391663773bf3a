package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.MarketplaceClient;

/**
 * Base helper class for all operations instructions.
 */
public class Helper {
    protected MarketplaceClient client;

    /**
     * Constructor used for initialization.
     *
     * @param client - processing client.
     */
    Helper(final MarketplaceClient client) {
        this.client = client;
    }
}
