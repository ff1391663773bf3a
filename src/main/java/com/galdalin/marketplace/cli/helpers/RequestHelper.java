package com.galdalin.marketplace.cli.helpers;

import com.galdalin.marketplace.cli.MarketplaceClient;

import org.swift.common.cli.helpers.DefaultRequestHelper;

/**
 * Request helper for the Marketplace REST service of the client's server.
 */
public class RequestHelper extends DefaultRequestHelper {

    public RequestHelper(final MarketplaceClient client, final String service) {
        super(client, service);
    }
}
