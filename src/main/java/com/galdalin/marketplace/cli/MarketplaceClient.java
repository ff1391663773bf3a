/*
 * Command-line client for the Marketplace REST service. main turns the command-line arguments into
 * an exit code through doWork, and the inherited framework calls back into handleRequest with the
 * action name. handleRequest maps that name to the Action enum and checks the password for every
 * action except GETCLIENTINFO. It then reads the parsed parameters from jsapResult and hands them
 * to one of several helper objects, which are built on first use and kept in fields. The same enum
 * drives help text, validity checks and the default database key columns for list actions, while
 * addParameters swaps the inherited server option for Marketplace-specific options.
 */
package com.galdalin.marketplace.cli;

import com.galdalin.marketplace.cli.helpers.AddonHelper;
import com.galdalin.marketplace.cli.helpers.GeneralHelper;
import com.galdalin.marketplace.cli.helpers.LicenseHelper;
import com.galdalin.marketplace.cli.helpers.PriceHelper;
import com.galdalin.marketplace.cli.helpers.RequestHelper;
import com.galdalin.marketplace.cli.helpers.SearchRequestHelper;
import com.galdalin.marketplace.cli.helpers.TransactionHelper;
import com.galdalin.marketplace.cli.helpers.VendorHelper;
import com.galdalin.marketplace.cli.helpers.VersionHelper;
import com.martiansoftware.jsap.Parameter;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.swift.common.cli.Base;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DefaultRemoteClient;
import org.swift.common.cli.objects.ActionHelp;

/**
 * The Marketplace Client.
 *
 */
public class MarketplaceClient extends DefaultRemoteClient
{
    /**
     * Each helper field stays null until its getter first runs, then holds that single instance
     * for the life of this client, so code should always go through the getter rather than read
     * the field directly.
     */
    protected GeneralHelper generalHelper;
    protected VendorHelper vendorHelper;
    protected LicenseHelper licenseHelper;
    protected TransactionHelper transactionHelper;
    protected AddonHelper addonHelper;
    protected VersionHelper versionHelper;
    protected PriceHelper priceHelper;

    /**
     * The Base is handed to the superclass unchanged; getNewClient reuses the same Base so that
     * derived clients share it.
     */
    public MarketplaceClient(Base base)
    {
        super(base);
    }

    public static void main(String[] args)
    {
        // With no arguments at all, the run is treated as a request for help instead of an action
        // with no parameters.
        if((args == null) || (args.length == 0))
        {
            args = new String[]{"--help"};
        }

        MarketplaceClient client = new MarketplaceClient(new Base());
        // doWork parses the arguments and runs the action, and the returned ExitCode becomes the
        // process exit status through value(), so scripts can test the outcome.
        CliClient.ExitCode code = client.doWork(args);
        System.exit(code.value());
    }


//
// Helper Methods
//
    @Override
    public RequestHelper getRequestHelper()
    {
        // Unlike the other helpers, a new RequestHelper is built on every call rather than cached,
        // each bound to this client and the "/rest/2" service path.
        return new RequestHelper(this, DEFAULT_SERVICE);
    }

    public SearchRequestHelper getSearchRequestHelper()
    {
        // Also built fresh on every call, with no service path passed in.
        return new SearchRequestHelper(this);
    }

    public String getDefaultServiceExtension()
    {
        // Gives callers the same "/rest/2" path that getRequestHelper uses, so requests built
        // elsewhere target the same API level.
        return DEFAULT_SERVICE;
    }

    public GeneralHelper getGeneralHelper()
    {
        // Created on first use and then reused; the same pattern holds for the vendor, license,
        // transaction, app, version and price helpers below.
        if(generalHelper == null)
        {
            generalHelper = new GeneralHelper(this);
        }

        return generalHelper;
    }

    public VendorHelper getVendorHelper()
    {
        if(vendorHelper == null)
        {
            vendorHelper = new VendorHelper(this);
        }

        return vendorHelper;
    }

    public LicenseHelper getLicenseHelper()
    {
        if(licenseHelper == null)
        {
            licenseHelper = new LicenseHelper(this);
        }

        return licenseHelper;
    }

    public TransactionHelper getTransactionHelper()
    {
        if(transactionHelper == null)
        {
            transactionHelper = new TransactionHelper(this);
        }

        return transactionHelper;
    }

    public AddonHelper getAddonHelper()
    {
        if(addonHelper == null)
        {
            addonHelper = new AddonHelper(this);
        }

        return addonHelper;
    }

    public VersionHelper getVersionHelper()
    {
        if(versionHelper == null)
        {
            versionHelper = new VersionHelper(this);
        }

        return versionHelper;
    }

    public PriceHelper getPriceHelper()
    {
        if(priceHelper == null)
        {
            priceHelper = new PriceHelper(this);
        }

        return priceHelper;
    }

    public CliClient getNewClient()
    {
        // The new client shares this client's Base, and cloneClient then copies this client's
        // settings into it, so actions started from it run with the same connection details.
        MarketplaceClient newClient = new MarketplaceClient(getBase());
        newClient.cloneClient(this);
        return newClient;
    }

    public String getClientName()
    {
        // This name identifies the client, for example in augmentLine when another client forwards
        // a command line to it.
        return "marketplace";
    }

    public String getServer()
    {
        // addParameters removes the inherited server option; the system property
        // marketplace.server points this client at another host, else this address is used.
        return System.getProperty("marketplace.server", "https://marketplace.atlassian.com");
    }

    public String augmentLine(String line, CliClient fromClient) throws ClientException, RemoteRestException
    {
        // Only a DefaultRemoteClient source carries user and password settings, so only then are
        // its augments appended to the line; any other client gets the line back unchanged.
        if(fromClient instanceof DefaultRemoteClient)
        {
             // The user part comes before the password part, and each augment is computed from the
             // original line, not from the already extended one.
             return line +
                     lineAugmentsForUser(line, (DefaultRemoteClient) fromClient) +
                     lineAugmentsForPassword(line, (DefaultRemoteClient) fromClient);
        }
        else
        {
            return line;
        }
    }

    protected void addActionHelp(List<ActionHelp> actionHelpList)
    {
        // Help entries are added in the enum's declaration order, and each enum name (for example
        // GETVENDOR) is resolved back to its constant by getActionHelp(String).
        for(Action action : Action.values())
        {
            actionHelpList.add(getActionHelp(action.toString()));
        }
    }

    protected ActionHelp getActionHelp(String action)
    {
        // toAction yields null for any name that is not an enum constant, including a null name,
        // since the exception from toUpperCase is caught too.
        return getActionHelp(Action.toAction(action));
    }

    public boolean isValidAction(String action)
    {
        // Matching ignores case, so "getVendor" and "GETVENDOR" are both valid.
        return Action.toAction(action.toUpperCase()) != null;
    }

//
// MarketplaceClient Action Handler
//
    protected enum Action
    {
        GETCLIENTINFO,
        RENDERREQUEST,
        RUN,
        RUNIF,
        RUNFROMSQL,
        RUNFROMCSV,
        RUNFROMLIST,
        RUNFROMVENDORLIST,
        RUNFROMAPPLIST,
        RUNFROMADDONLIST,
        GETAPPLICATIONLIST,
        GETVENDOR,
        GETVENDORLIST,
        GETLICENSE,
        GETLICENSELIST,
        GETTRANSACTION,
        GETTRANSACTIONLIST,
        GETAPP,
        GETAPPLIST,
        GETADDON,
        GETADDONLIST,
        GETVERSION,
        GETVERSIONLIST,
        GETPRICINGINFO,
        GETPRICE,
        GETPRICELIST;

        /**
         * Quiet lookup used where an unknown name is simply "not valid": any exception from the
         * lookup becomes a null result.
         */
        private static Action toAction(String string)
        {
            try
            {
                return valueOf(string.toUpperCase());
            }
            catch(Exception e)
            {
                return null;
            }
        }

        /**
         * Strict lookup used where an unknown name must stop the run: the failure is reported with
         * the framework's standard "action not found" message.
         */
        private static Action getActionWithException(String string) throws InvalidActionClientException
        {
            try
            {
                return valueOf(string.toUpperCase());
            }
            catch(Exception e)
            {
                throw new InvalidActionClientException(CliClient.getActionNotFoundMessage(string));
            }
        }
    }

    public String handleRequest(String actionString) throws ClientException, RemoteRestException
    {
        // An unknown action name throws here, so nothing below ever runs with a null action.
        Action action = Action.getActionWithException(actionString);

        // GETCLIENTINFO is answered before the password check, so client information is available
        // even when no password is supplied.
        if(action.equals(Action.GETCLIENTINFO))
        {
            return getClientInfo();
        }

        // Every remaining action, whether it only reads data or runs a script, requires a password
        // from this point on.
        verifyRequiredPassword();
        
        switch(action)
        {
            case RUN:
                // Setup for the run family must happen before the run helper starts; the continue,
                // quiet and simulate switches are passed as booleans that are true only when the
                // user gave them.
                runFromSetUp();
                return getRunHelper().run(jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"));
            case RUNIF:
                runFromSetUp();
                return getRunHelper().runIf(getRequiredString("value"), getRegexPattern(), jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"));
            case RUNFROMSQL:
                runFromSetUp();
                return getRunHelper().runFromSql(getDatabaseParameters(), jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"));
            case RUNFROMCSV:
                runFromSetUp();
                return getRunHelper().runFromCsv(jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"));
            case RUNFROMLIST:
                runFromSetUp();
                return getRunHelper().runFromList(jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"));
            case RUNFROMVENDORLIST:
                runFromSetUp();
                // Vendor iteration is handled by the vendor helper rather than the run helper, but
                // it still needs runFromSetUp first, and limit and regex restrict which vendors
                // are processed.
                return getVendorHelper().runFromVendorList(jsapResult.userSpecified("continue"), jsapResult.userSpecified("quiet"), jsapResult.userSpecified("simulate"), getLimitParameter(), getRegexPattern());
            case RUNFROMAPPLIST:
            case RUNFROMADDONLIST:
            {
                // Both the current and the deprecated action name take this branch. A vendor, when
                // given, selects that vendor's apps and disables searching.
                String vendorIdParameter = getStringOrNull("vendor");

                if(vendorIdParameter == null)
                {
                    // Without a vendor, the request is checked against the vendor, searchType and
                    // search parameters before any search is attempted.
                    verifyRequired("vendor", "searchType", "search");
                }

                // Type is null whenever a vendor is given. Otherwise searchType defaults to BRIEF,
                // so a call with neither vendor nor searchType becomes a BRIEF search.
                SearchRequestHelper.TYPE type = vendorIdParameter != null ? null : SearchRequestHelper.TYPE.toType(getString("searchType", "BRIEF"));
                // search is mandatory only for a BRIEF search. With a vendor the type is null,
                // BRIEF.equals(null) is false, and search stays optional.
                String search = SearchRequestHelper.TYPE.BRIEF.equals(type) ? getRequiredString("search") : getString("search");

                // Unlike the other run actions, setup here happens only after the vendor and
                // search parameters have been validated, so a bad combination fails before any run
                // setup.
                runFromSetUp();

                return getAddonHelper().runFromAddonList(vendorIdParameter
                        , type
                        , search
                        , getLastUpdatedParameter()
                        , jsapResult.userSpecified("includeArchived")
                        , jsapResult.userSpecified("includePrivate")
                        , jsapResult.userSpecified("excludePublic")
                        , jsapResult.userSpecified("onlyAtlassianPaid")
                        , jsapResult.userSpecified("continue")
                        , jsapResult.userSpecified("quiet")
                        , jsapResult.userSpecified("simulate")
                        , getLimitParameter()
                        , getRegexPattern());
            }
            case GETAPPLICATIONLIST:
                // The lookup actions below skip runFromSetUp and return the helper's output
                // directly.
                return getGeneralHelper().getApplicationList(getLimitParameter(), getRegexPattern());
            case GETVENDOR:
                return getVendorHelper().getVendor(getRequiredString("vendor"));
            case GETVENDORLIST:
                // The deprecated hasPublicAddons switch has the same effect as hasPublicApp;
                // outputFormat selects one of the formats listed in the getVendorList help.
                return getVendorHelper().getVendorList(jsapResult.userSpecified("hasPublicApp") || jsapResult.userSpecified("hasPublicAddons"), getInteger("outputFormat"), getLimitParameter(), getRegexPattern());
            case GETLICENSE:
                // The date format helper is passed along so that dates in the output follow the
                // user's dateFormat setting.
                return getLicenseHelper().getLicense(getRequiredString("vendor"), getRequiredString("licenseId"), getDateFormatHelper());
            case GETLICENSELIST:
                // hosting and search are passed as given, without the lower-casing the pricing
                // actions apply.
                return getLicenseHelper().getLicenseList(getRequiredString("vendor"), getLastUpdatedParameter(), getString("hosting"), getString("search"), getLimitParameter(), getRegexPattern(), getDateFormatHelper());
            case GETTRANSACTION:
                return getTransactionHelper().getTransaction(getRequiredString("vendor"), getRequiredString("transactionId"), getDateFormatHelper());
            case GETTRANSACTIONLIST:
                return getTransactionHelper().getTransactionList(getRequiredString("vendor"), getLastUpdatedParameter(), getString("hosting"), getString("search"), getLimitParameter(), getRegexPattern(), getDateFormatHelper());
            case GETAPPLIST:
            case GETADDONLIST:
            {
                // Same vendor-or-search rules as the run-from-app-list branch above, but without
                // run setup, and with output format and date formatting for a listing.
                String vendorIdParameter = getStringOrNull("vendor");

                if (vendorIdParameter == null)
                {
                    verifyRequired("vendor", "searchType", "search");
                }

                SearchRequestHelper.TYPE type = vendorIdParameter != null ? null : SearchRequestHelper.TYPE.toType(getString("searchType", "BRIEF"));
                String search = SearchRequestHelper.TYPE.BRIEF.equals(type) ? getRequiredString("search") : getString("search");

                return getAddonHelper().getAddonList(vendorIdParameter
                        , type
                        , search
                        , getLastUpdatedParameter()
                        , jsapResult.userSpecified("includeArchived")
                        , jsapResult.userSpecified("includePrivate")
                        , jsapResult.userSpecified("excludePublic")
                        , jsapResult.userSpecified("onlyAtlassianPaid")
                        , getLimitParameter()
                        , getRegexPattern()
                        , getInteger("outputFormat")
                        , true
                        , getDateFormatHelper());
            }
            case GETAPP:
            case GETADDON:
                // The app key is read through the app and addon parameters; vendor is optional
                // here.
                return getAddonHelper().getAddon(getString("vendor"), getRequiredString("app", "addon"), getDateFormatHelper());
            case GETVERSION:
                return getVersionHelper().getVersion(getString("vendor"), getRequiredString("app", "addon"), getRequiredString("version"), getDateFormatHelper());
            case GETVERSIONLIST:
            {
                String appKey = getRequiredString("app", "addon");
                // The special app value "@all" spans every app, so a vendor becomes mandatory to
                // bound the listing; for a single app the vendor stays optional.
                String vendorIdParameter = appKey.equalsIgnoreCase("@all") ? getRequiredString("vendor") : getString("vendor");

                return getVersionHelper().getVersionList(vendorIdParameter
                        , appKey
                        , getLastUpdatedParameter()
                        , getString("hosting")
                        , jsapResult.userSpecified("includePrivate")
                        , jsapResult.userSpecified("excludePublic")
                        , jsapResult.userSpecified("onlyAtlassianPaid")
                        , getLimitParameter()
                        , getRegexPattern()
                        , getDateFormatHelper());
            }
            case GETPRICINGINFO:
                // hosting and category are lower-cased before use; category defaults to "live"
                // from its option definition.
                return getPriceHelper().getPricingInfo(getString("vendor")
                        , getRequiredString("app", "addon")
                        , getString("hosting").toLowerCase()
                        , getRequiredString("category").toLowerCase()
                        , getDateFormatHelper());
            case GETPRICE:
                // edition is required here even though its option definition supplies "server" as
                // a default.
                return getPriceHelper().getPrice(getString("vendor")
                        , getRequiredString("app", "addon")
                        , getRequiredString("edition")
                        , getString("hosting").toLowerCase()
                        , getRequiredString("category").toLowerCase());
            case GETPRICELIST:
            {
                String appKey = getRequiredString("app", "addon");
                // As with getVersionList, "@all" for the app makes the vendor mandatory.
                String vendorIdParameter = appKey.equalsIgnoreCase("@all") ? getRequiredString("vendor") : getString("vendor");

                return getPriceHelper().getPriceList(vendorIdParameter
                        , appKey
                        , getString("hosting").toLowerCase()
                        , getString("category").toLowerCase()
                        , jsapResult.userSpecified("includePrivate")
                        , jsapResult.userSpecified("excludePublic")
                        , getLimitParameter()
                        , getRegexPattern());
            }
            // Any action without a case in this switch yields an empty result.
            default: return "";
        }
    }

    protected ActionHelp getActionHelp(Action action)
    {
        switch(action)
        {
            // The run family reuses the standard help entries of the shared run helper; the app
            // and vendor run actions below define their own.
            case RUN: return getRunHelper().actionHelpForRun();
            case RUNIF: return getRunHelper().actionHelpForRunIf();
            case RUNFROMSQL: return getRunHelper().actionHelpForRunFromSql();
            case RUNFROMCSV: return getRunHelper().actionHelpForRunFromCsv();
            case RUNFROMLIST: return getRunHelper().actionHelpForRunFromList();
            // Positional ActionHelp fields: action name, description, required parameters,
            // optional parameters, then two further fields that are empty or list values used by
            // this client.
            case RUNFROMVENDORLIST: return new ActionHelp("runFromVendorList"
                    , "Run actions for each vendor with optional regex filtering on vendor name."
                    , ""
                    , "limit, regex, common, input, continue, simulate, file, encoding, clearFileBeforeAppend, findReplace, findReplaceRegex"
                    , ""
                    , "vendor, vendorName");
            // runFromAppList shows "vendor or search" as required, matching the check in
            // handleRequest that accepts a vendor in place of a search.
            case RUNFROMAPPLIST: return new ActionHelp("runFromAppList"
                    , "Run actions for each app with optional filtering including regex on app name or key."
                    , "vendor or search"
                    , "lastUpdated, includeArchived, includePrivate, excludePublic, onlyAtlassianPaid, limit, regex, common, input, continue, simulate, file, encoding, clearFileBeforeAppend, findReplace, findReplaceRegex"
                    , ""
                    , "addon, addonName");
            case RUNFROMADDONLIST: return new ActionHelp("runFromAddonList"
                    , "Deprecated. Run actions for each app with optional filtering including regex on app name or key."
                    , "vendor or search"
                    , "lastUpdated, includeArchived, includePrivate, excludePublic, onlyAtlassianPaid, limit, regex, common, input, continue, simulate, file, encoding, clearFileBeforeAppend, findReplace, findReplaceRegex"
                    , ""
                    , "addon, addonName");
            case GETAPPLICATIONLIST: return new ActionHelp("getApplicationList"
                    , "List of Marketplace applications with regex filtering on name."
                    , ""
                    , "limit, regex, columns, file, encoding");
            case GETVENDOR: return new ActionHelp("getVendor"
                    , "Get vendor detail information."
                    , "vendor, addon"
                    , "file, encoding");
            // The listed output format numbers are the values the getVendorList branch of
            // handleRequest reads from outputFormat.
            case GETVENDORLIST: return new ActionHelp("getVendorList"
                    , "List of vendors with regex filtering on name."
                    , "vendor"
                    , "hasPublicAddons, limit, regex, columns, file, encoding"
                    , "1 - name and key, 2 - details, 999 - all");
            case GETLICENSE: return new ActionHelp("getLicense"
                    , "Get license details by id lookup."
                    , "vendor, licenseId"
                    , "file, encoding");
            case GETLICENSELIST: return new ActionHelp("getLicenseList"
                    , "List of licenses with option selection by hosting type, text search and regex filtering on company or contact name or email."
                    , "vendor"
                    , "lastUpdated, hosting, search, limit, regex, dateFormat, columns, file, encoding"
                    , "");
            case GETTRANSACTION: return new ActionHelp("getTransaction"
                    , "Get transaction details by id lookup."
                    , "vendor, transactionId"
                    , "file, encoding");
            case GETTRANSACTIONLIST: return new ActionHelp("getTransactionList"
                    , "List of transactions with option selection by hosting type, text search and regex filtering on company or contact name or email."
                    , "vendor"
                    , "lastUpdated, hosting, search, limit, regex, dateFormat, columns, file, encoding"
                    , "");
            // The format numbers listed here are those passed through outputFormat to the app
            // helper's list call.
            case GETAPPLIST: return new ActionHelp("getAppList"
                    , "List of app for a specific vendor or from a search with regex filtering on app name or key. The includePrivate and excludePublic flags provide additional filtering options. For more advanced searches, there are additional filtering capabilities available including by application and by hosting."
                    , "vendor or searchType or search"
                    , "lastUpdated, includeArchived, includePrivate, excludePublic, onlyAtlassianPaid, application, limit, regex, columns, file, encoding"
                    , "1 - basic, 101 - key and name only, 999 - all");
            case GETADDONLIST: return new ActionHelp("getAddonList"
                    , "Deprecated. List of app for a specific vendor or from a search with regex filtering on app name or key. The includePrivate and excludePublic flags provide additional filtering options. For more advanced searches, there are additional filtering capabilities available including by application and by hosting."
                    , "vendor or searchType or search"
                    , "lastUpdated, includeArchived, includePrivate, excludePublic, onlyAtlassianPaid, application, limit, regex, columns, file, encoding"
                    , "1 - basic, 101 - key and name only, 999 - all");
            case GETAPP: return new ActionHelp("getApp"
                    , "Get app detail information. Use app key or vendor and add-on name."
                    , "app"
                    , "vendor, file, encoding");
            case GETADDON: return new ActionHelp("getAddon"
                    , "Deprecated. Get app detail information. Use app key or vendor and add-on name."
                    , "app"
                    , "vendor, file, encoding");
            case GETVERSION: return new ActionHelp("getVersion"
                    , "Get app version detail information."
                    , "app, version"
                    , "vendor, file, encoding");
            // The "@all" note in this text corresponds to the branch in handleRequest that then
            // requires vendor.
            case GETVERSIONLIST: return new ActionHelp("getVersionList"
                    , "List of app versions for a specific app with regex filtering on version name or key. The includePrivate and excludePublic flags provide additional filtering options. You can use @all for the app parameter with some filtering: onlyAtlassianPaid filtering option and include only app lastUpdated on or after the lastUpdated parameter."
                    , "app"
                    , "vendor, hosting, includePrivate, excludePublic, onlyAtlassianPaid, limit, regex, columns, file, encoding");
            case GETPRICINGINFO: return new ActionHelp("getPricingInfo"
                    , "Get information about pricing setting and status for an app."
                    , "app"
                    , "vendor, hosting, category, file, encoding");
            case GETPRICE: return new ActionHelp("getPrice"
                    , "Get price information for an app."
                    , "app, edition"
                    , "vendor, hosting, category, file, encoding");
            // As with getVersionList, "@all" here requires a vendor in handleRequest.
            case GETPRICELIST: return new ActionHelp("getPriceList"
                    , "List of price tier entries for an app with regex selection on edition. You can use @all for the app parameter together with the includePrivate and excludePublic filtering options."
                    , "app"
                    , "vendor, hosting, category, includePrivate, excludePublic, limit, regex, columns, file, encoding");
            // Any action without a case here has no help entry and gets null.
            case GETCLIENTINFO: return actionHelpForGetClientInfo();
            default: return null;
        }
    }

    protected String getDefaultDbTableKeys(String action) throws InvalidActionClientException
    {
        // An unknown action name throws here rather than returning an empty key list.
        switch(Action.getActionWithException(action))
        {
            case GETAPPLICATIONLIST:
            case GETVENDORLIST:
            // Keys are comma-separated column names; several names form a composite key, such as
            // transaction_id plus license_id for transactions.
            case GETAPPLIST:
            case GETADDONLIST: return "key";
            case GETLICENSELIST: return "license_id";
            case GETTRANSACTIONLIST: return "transaction_id,license_id";
            case GETVERSIONLIST: return "addon,version";
            case GETPRICELIST: return "addon,hosting,unit_count";
            case GETCLIENTINFO: return "client,version,name";
            // Actions not listed, including the run actions, get no default keys.
            default: return "";
        }
    }

    @Override
    protected void addParameters()
    {
        // The inherited options must be registered first so that the server option exists before
        // it is looked for and removed.
        super.addParameters();
        Parameter removeParameter = null;
        // The loop only records the matching parameter; removing it during iteration would modify
        // parameterList while it is being traversed.
        for(Parameter parameter : parameterList)
        {
            if(parameter.getID().equals("server"))
            {
                removeParameter = parameter;
            }
        }
        // If no server parameter was found, removeParameter is still null and the call leaves the
        // list unchanged unless it holds a null entry.
        parameterList.remove(removeParameter);

        addOption("vendor", "Vendor name or numeric vendor id referred to as the vendor key. Recommend using the numeric vendor key where possible as it saves an expensive name lookup. The key is a unique identifier.");
        addOption("app", "App name or key or partial key. Key or app key is another term for the older Atlassian plugin or add-on key. The key is a unique identifier.");
        addOption("addon", "Deprecated. Add-on name or key or partial key. Key or add-on key is another term for the older Atlassian plugin key. The key is a unique identifier.");
        addOption("version", "App version name or numeric key (build number). The key is a unique identifier and defines version ordering.");
        addOption("licenseId", "License id also know as a SEN for support entitlement number.");
        addOption("transactionId", "Transaction id. Normally looks like AT-12345678");
        addOption("search", "Search string.");
        addOption("searchType", "Type of app search. Defaults to BRIEF to get up to 10 matches. Valid values are " + SearchRequestHelper.TYPE.getListOfValues() + ".");
        addOption("lastUpdated", "Filter list by only including items who's last updated date was on or after the specified date.");
        addOption("application", "Search filtering on application. Available applications are: " + SearchRequestHelper.APPLICATION.getListOfValues() + ".");
        // Options given a third argument, like edition here and category below, carry that value
        // as their default.
        addOption("edition", "Price edition. ExamHosting type - either server or cloud. Defaults to server.", "server");
        addOption("hosting", "Hosting type, one of server, cloud, or datacenter. As filter criteria, the default is @all. For pricing selection only server and cloud are valid and the default is server.");
        addOption("category", "Pricing category. Either live or pending. Defaults to live.", "live");
        addSwitch("includeArchived", "Include archived apps if authorized.");
        addSwitch("includePrivate", "Include private apps if authorized.");
        addSwitch("excludePublic", "Exclude public apps. Use this together with includePrivate to list only private apps.");
        addSwitch("onlyAtlassianPaid", "Only include apps that are Atlassian paid on app lists.");
        addSwitch("hasPublicApp", "List only vendors that have at least one public app. Adds app summary statistics to list entry.");
        addSwitch("hasPublicAddons", "Deprecated. List only vendors that have at least one public app. Adds app summary statistics to list entry.");
    }

    public int getLimitParameter()
    {
        // Reads the limit option as an int; this option is registered by the inherited parameter
        // setup, not here.
        return jsapResult.getInt("limit");
    }

    public String validateHostingParameter(String hosting, boolean allowAll) throws ClientException
    {
        // Comparison ignores case, and the lower-cased value is what gets returned, so "Cloud"
        // comes back as "cloud".
        hosting = hosting.toLowerCase();
        // Server and cloud are always accepted. Datacenter is accepted only when allowAll is true,
        // so "DataCenter" with allowAll false raises the exception below.
        if(	(hosting.equals(Constants.HOSTING_TYPE.SERVER.toString())) ||
            (hosting.equals(Constants.HOSTING_TYPE.CLOUD.toString())) ||
            (hosting.equals(Constants.HOSTING_TYPE.DATACENTER.toString()) && allowAll))
        {
            return hosting;
        }

        // The message lists only the values valid for the given allowAll flag.
        throw new ClientException("Invalid hosting type. Valid values are " + Constants.HOSTING_TYPE.getListOfValues(allowAll) + ".");
    }



    protected String getLastUpdatedParameter() throws ClientException
    {
        // An empty lastUpdated means no date filter, and the empty string is returned unchanged.
        String lastUpdated = getString("lastUpdated");

        if(!lastUpdated.equals(""))
        {
            // Relative form such as "-7d" or "3 days" is turned into a date offset from today
            Pattern relativePattern = Pattern.compile("(?i)(-{0,1}\\d+) {0,1}(?:(?:d)|(?:day)|(?:days))");
            Matcher matcher = relativePattern.matcher(lastUpdated);
            if(matcher.matches())
            {
                int days = CliUtils.getInteger(matcher.group(1), 0);
                Calendar calendar = Calendar.getInstance();
                // A negative count moves back in time, so "-7d" on 2024-01-03 gives 2023-12-27
                // because Calendar.add carries across month and year borders. Without a minus
                // sign, "3d" gives a future date.
                calendar.add(Calendar.DAY_OF_YEAR, days);

                // Both branches produce the same yyyy-MM-dd form, so the helpers always receive
                // one date format.
                lastUpdated = CliUtils.getCalendarAsString(calendar, "yyyy-MM-dd");

                // The resolved date is echoed only in verbose mode, so users can see what a
                // relative value turned into.
                if(getVerbose())
                {
                    getOut().println("Process entries last updated on " + lastUpdated + " or later.");
                }
            }
            else
            {
                // Any other value is treated as an absolute date and converted by the date format
                // helper; a value it cannot parse makes the conversion throw instead of passing
                // through unchanged.
                lastUpdated = getDateFormatHelper().convertDateStringWithException(getString("lastUpdated"), "yyyy-MM-dd");
            }
        }

        return lastUpdated;
    }

//
// Attributes
//
    public static final String DEFAULT_SERVICE = "/rest/2";
}
