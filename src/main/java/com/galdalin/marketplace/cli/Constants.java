package com.galdalin.marketplace.cli;

import java.text.DecimalFormat;

/**
 * Values shared by the client, its helpers and the remote objects.
 */
public class Constants {

    /**
     * Hosting types; toString gives the lower-case name used in parameters and requests.
     */
    public enum HOSTING_TYPE {
        SERVER, CLOUD, DATACENTER;

        @Override
        public String toString() {
            return name().toLowerCase();
        }

        public static String getListOfValues(boolean allowAll) {
            return SERVER + ", " + CLOUD + (allowAll ? ", " + DATACENTER : "");
        }
    }

    /**
     * Amounts with two decimals, for example 1234.5 is 1234.50.
     */
    public static final DecimalFormat currencyFormatter = new DecimalFormat("0.00");
}
