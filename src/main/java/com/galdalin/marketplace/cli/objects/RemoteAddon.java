/*
 * Holds one add-on read from a JSON listing and renders it as CSV cells or as labelled text lines.
 * The JSON constructor reads summary fields from the _embedded and _links sections. addDetails
 * then adds fields found only in the detail JSON, plus the latest version and the banner links.
 * Setting the latest version also files it under one of three hosting slots (cloud, server, data
 * center), and isCloud, isServer and isDataCenter only test whether that slot is filled. Count
 * getters report missing JSON values as zero, so no output shows a null count.
 */
package com.galdalin.marketplace.cli.objects;

import com.galdalin.marketplace.cli.entities.NameKeyDescriptionEntity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.DateFormatHelper;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

public class RemoteAddon extends NameKeyDescriptionEntity {
  /**
   * Starts false and only setArchived changes it. It must be set before addDetails runs, or the
   * archived-only block at the end of addDetails is skipped.
   */
  protected boolean archived = false;
  protected String vendor;
  protected String vendorName;
  protected String summary;
  protected String status;
  /**
   * The JSON constructor always creates this set, possibly empty. The key and name constructor
   * leaves it null.
   */
  protected Set<String> categorySet;
  /**
   * The counts are boxed so that a key missing from the JSON stays null. Their getters turn null
   * into zero.
   */
  protected Integer downloads;
  protected Integer installCount;
  protected Long userCount;
  protected Integer reviewCount;
  protected Double averageStars;
  protected String detailUrl;
  protected String image;
  protected String smallImage;
  protected String highResolutionImage;
  protected String smallHighResolutionImage;
  protected String banner;
  protected String unscaledBanner;
  protected String highResolutionBanner;
  protected String issueTrackerUrl;
  protected String supportTicketSystemUrl;
  protected String forumUrl;
  protected String privacyUrl;
  protected String googleAnalyticsId;
  protected String lastModified;
  protected boolean atlassianCommunityEnabled;
  /**
   * Filled by addDetails through setLatestVersion, which also copies the same object into the
   * matching hosting slot below.
   */
  protected RemoteVersion latestVersion;
  protected RemoteVersion latestServerVersion;
  protected RemoteVersion latestCloudVersion;
  protected RemoteVersion latestDataCenterVersion;
  /**
   * Starts as the JSON given to the constructor. updateBaseJson replaces it with the detail JSON.
   */
  protected JSONObject baseJson;
  /**
   * Set to true only by addDetails, so it stays false for add-ons built from summary JSON alone.
   */
  protected boolean includesDetails;

  /**
   * Builds an add-on from a key and name only, so every JSON-derived field keeps its default,
   * categorySet stays null and no versions exist.
   */
  public RemoteAddon(String key, String name) {
    super(key, name, "");
  }

  /**
   * Parses the summary first and the detail JSON second, so detail values overwrite summary ones.
   * archived is still false at this point, so the archived-only overrides in addDetails never
   * apply through this constructor.
   */
  public RemoteAddon(JSONObject json, boolean includesDetails) {
    this(json);
    if (includesDetails) {
      addDetails(json);
    }
  }

  /**
   * Nested sections come back from JsonUtils.getString as text and are parsed again with
   * JsonUtils.getJson at each level. Each step below therefore pairs those two calls.
   */
  public RemoteAddon(JSONObject json) {
    super(json);
    baseJson = json;
    // Base information returned from the search api
    summary = JsonUtils.getString(json, "summary");
    status = JsonUtils.getString(json, "status");
    // Get the embedded parts of the addon
    JSONObject embeddedJson = JsonUtils.getJson(JsonUtils.getString(json, "_embedded"));
    JSONObject linksJson = JsonUtils.getJson(JsonUtils.getString(json, "_links"));
    // The two-key path reads href inside _links.self.
    detailUrl = JsonUtils.getString(linksJson, "self", "href");
    // vendor information
    JSONObject vendorJson = JsonUtils.getJson(JsonUtils.getString(embeddedJson, "vendor"));
    JSONObject vendorLinksJson = JsonUtils.getJson(JsonUtils.getString(vendorJson, "_links"));
    String vendorString = JsonUtils.getString(vendorLinksJson, "self", "href");
    // The vendor id is taken from the vendor's self link rather than from a field. For example, a
    // link containing vendors/1234/ gives vendor 1234. With no match, vendor stays null until
    // addDetails may set it for an archived add-on.
    Matcher matcher = Pattern.compile("vendors/(\\d+)").matcher(vendorString);
    if (matcher.find()) {
      vendor = matcher.group(1);
    }
    vendorName = JsonUtils.getString(vendorJson, "name");
    // category information
    categorySet = new HashSet<>();
    JSONArray categories = JsonUtils.getJsonArrayOrNull(JsonUtils.getString(embeddedJson, "categories"));
    if (categories != null) {
      for (Object entry : categories) {
        // Array entries that are not JSON objects are skipped without error.
        if (entry instanceof JSONObject) {
          categorySet.add(JsonUtils.getString((JSONObject) entry, "name"));
        }
      }
    }
    // review information
    JSONObject reviews = JsonUtils.getJson(JsonUtils.getString(embeddedJson, "reviews"));
    // The OrNull readers leave these fields null when a key is absent, and the getters later
    // report that as zero.
    reviewCount = JsonUtils.getIntegerOrNull(reviews, "count");
    averageStars = JsonUtils.getDoubleOrNull(reviews, "averageStars");
    // distribution information
    JSONObject distribution = JsonUtils.getJson(JsonUtils.getString(embeddedJson, "distribution"));
    // The fields are named differently from their keys: installCount reads totalInstalls and
    // userCount reads totalUsers, the latter as a long.
    downloads = JsonUtils.getIntegerOrNull(distribution, "downloads");
    installCount = JsonUtils.getIntegerOrNull(distribution, "totalInstalls");
    userCount = JsonUtils.getLongOrNull(distribution, "totalUsers");
    // logo information
    JSONObject logoJson = JsonUtils.getJson(JsonUtils.getString(embeddedJson, "logo"));
    JSONObject linkJson = JsonUtils.getJson(JsonUtils.getString(logoJson, "_links"));
    // Each logo URL sits two levels down: _links.<kind> is parsed again and its href is read. A
    // missing kind leaves that image null.
    image = JsonUtils.getString(JsonUtils.getJson(JsonUtils.getString(linkJson, "image")), "href");
    smallImage = JsonUtils.getString(JsonUtils.getJson(JsonUtils.getString(linkJson, "smallImage")), "href");
    highResolutionImage = JsonUtils.getString(JsonUtils.getJson(JsonUtils.getString(linkJson, "highRes")), "href");
    smallHighResolutionImage = JsonUtils.getString(JsonUtils.getJson(JsonUtils.getString(linkJson, "smallHighResImage")), "href");
  }

  /**
   * Adds the detail-only fields and marks the add-on as detailed. It may be called on an existing
   * summary object, so every value it sets overwrites the earlier one. The archived block at the
   * end needs setArchived(true) to have been called first.
   */
  public void addDetails(JSONObject json) {
    includesDetails = true;
    googleAnalyticsId = JsonUtils.getString(json, "googleAnalyticsId");
    lastModified = JsonUtils.getString(json, "lastModified");
    // The flag is read from the communityEnabled key.
    atlassianCommunityEnabled = JsonUtils.getBoolean(json, "communityEnabled");
    // vendorLinks fields
    JSONObject vendorLinksJson = JsonUtils.getJson(JsonUtils.getString(json, "vendorLinks"));
    // vendorLinks is a flat object of URLs, unlike the href-wrapped links elsewhere.
    // getJiraProjectKey later parses the issueTracker value.
    issueTrackerUrl = JsonUtils.getString(vendorLinksJson, "issueTracker");
    supportTicketSystemUrl = JsonUtils.getString(vendorLinksJson, "supportTicketSystem");
    forumUrl = JsonUtils.getString(vendorLinksJson, "forums");
    privacyUrl = JsonUtils.getString(vendorLinksJson, "privacy");
    // latest version information
    JSONObject embeddedJson = JsonUtils.getJson(JsonUtils.getString(json, "_embedded"));
    JSONObject versionJson = JsonUtils.getJson(JsonUtils.getString(embeddedJson, "version"));
    // Passes this add-on and the version JSON to the new version. setLatestVersion then files the
    // version in its hosting slot before update fills in the remaining version data.
    setLatestVersion(new RemoteVersion(this, versionJson)); // add basic information
    getLatestVersion().update(versionJson); // update this information
    // banner information
    JSONObject bannerJson = JsonUtils.getJson(JsonUtils.getString(embeddedJson, "banner"));
    JSONObject linkJson = JsonUtils.getJson(JsonUtils.getString(bannerJson, "_links"));
    // add banner urls
    banner = JsonUtils.getString(JsonUtils.getJson(JsonUtils.getString(linkJson, "image")), "href");
    unscaledBanner = JsonUtils.getString(JsonUtils.getJson(JsonUtils.getString(linkJson, "unscaled")), "href");
    highResolutionBanner = JsonUtils.getString(JsonUtils.getJson(JsonUtils.getString(linkJson, "highRes")), "href");
    // update the base json with the extra details
    updateBaseJson(json);
    // archived add-ons take these fields directly from the detail json
    if (archived) {
      // Replaces values that the constructor parsed from _embedded with flat keys from the detail
      // JSON. vendor and status use two-key paths (vendor.id, approval.status), and both counts
      // come from the activeInstalls object through the non-OrNull integer reader.
      description = JsonUtils.getString(json, "description");
      summary = JsonUtils.getString(json, "summary");
      vendor = JsonUtils.getString(json, "vendor", "id");
      vendorName = JsonUtils.getString(json, "vendor", "name");
      status = JsonUtils.getString(json, "approval", "status");
      downloads = JsonUtils.getInteger(json, "activeInstalls", "downloadCount");
      installCount = JsonUtils.getInteger(json, "activeInstalls", "totalInstalls");
    }
  }

  /**
   * Makes the detail JSON the cached JSON and writes detail-derived values into it, so getBaseJson
   * carries both summary and detail data. The passed object is changed in place. It must run after
   * googleAnalyticsId and the community flag are set, because it copies their current values.
   */
  protected void updateBaseJson(JSONObject json) {
    // Make sure we have the extra fields in cache
    baseJson = json;
    // A null detail JSON leaves baseJson null and writes nothing.
    if (baseJson != null) {
      baseJson.put("googleAnalyticsId", googleAnalyticsId);
      baseJson.put("atlassianCommunictyEnabled", atlassianCommunityEnabled);
      // vendorLinks is stored as its text form after a parse, not as a nested object.
      baseJson.put("vendorLinks",
          JsonUtils.getJson(JsonUtils.getString(json, "vendorLinks")).toString()); // note we're by-passing the JSONObject for this one
    }
  }

  /**
   * Writes the column titles for appendCsv. Format 101 gives only Key and Name. Any other format
   * starts with the parent's columns followed by the add-on columns. Formats above 1 append the
   * detail columns and the per-hosting version columns.
   */
  public static void appendCsvHeader(StringBuilder sb, int outputFormat) {
    if (outputFormat == 101) {
      sb.append("\"Key\",\"Name\"");
    } else {
      NameKeyDescriptionEntity.appendCsvHeader(sb);
      sb.append(",\"Vendor\",\"Vendor Name\",\"Summary\",\"Status\",\"Archived\",");
      sb.append("\"Categories\",\"User Count\",\"Installs\",\"Downloads\",\"Review Count\"");
      sb.append(",\"Average Stars\",\"Image\",\"Small Image\",\"High Resolution Image\",");
      sb.append("\"Small High Resolution Image\",\"Banner\",\"Unscaled Banner\"");
      sb.append(",\"High Resolution Banner\"");
      // The order of these detail columns must match the order of appends in appendCsv's
      // outputFormat > 1 block, or values land under the wrong title.
      if (outputFormat > 1) {
        sb.append(",\"Jira Project Key\",\"Issue Tracker\",\"Support System\"");
        sb.append(",\"Privacy\",\"Forum\"");
        sb.append(",\"Atlassian Community\",\"Google Analytics Id\",\"Last Modified\"");
        sb.append(",\"Application\",\"Cloud\",\"Server\",\"Data Center\"");
        sb.append(",\"Latest Server Version\",\"Latest Server Build\"");
        sb.append(",\"Latest Server Release Date\",\"Server Documentation\",\"Server EULA\"");
        sb.append(",\"Version Compatibility\"");
        sb.append(",\"Deployable\",\"Server Supported\",\"Server Beta\"");
        sb.append(",\"Server Payment Model\",\"Server More Details\"");
        sb.append(",\"Latest Data Center Version\",\"Latest Data Center Build\"");
        sb.append(",\"Latest Data Center Release Date\"");
        sb.append(",\"Data Center Documentation\"");
        sb.append(",\"Data Center EULA\"");
        sb.append(",\"Data Center Version Compatibility\"");
        sb.append(",\"Data Center Deployable\",\"Data Center Supported\",\"Data Center Beta\"");
        sb.append(",\"Data Center Payment Model\",\"Data Center More Details\"");
        sb.append(",\"Latest Cloud Version\",\"Latest Cloud Build\"");
        sb.append(",\"Latest Cloud Release Date\",\"Cloud Documentation\",\"Cloud EULA\"");
        // Cloud has no version compatibility column. This matches appendCsv, which writes only the
        // flag cells for the cloud block.
        sb.append(",\"Connect\",\"Cloud Supported\",\"Cloud Beta\"");
        sb.append(",\"Cloud Payment Model\",\"Cloud More Details\"");
      }
    }
  }

  /**
   * Four titles whose order matches appendAddonSummaryInfoCsv.
   */
  public static void appendAddonSummaryInfoCsvHeader(StringBuilder sb) {
    sb.append("\"Vendor\",\"Vendor Name\",\"Add-on\",\"Add-on Name\"");
  }

  /**
   * Writes one row in appendCsvHeader's order. The WithComma appends end each cell with a comma,
   * so the last cell of a block uses the plain append, and the next block opens with an explicit
   * comma.
   */
  public void appendCsv(StringBuilder sb, int outputFormat, DateFormatHelper dateFormatHelper) {
    super.appendCsv(sb);
    sb.append(",");
    CliUtils.appendDoubleQuoteStringWithComma(sb, getVendor());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getVendorName());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getSummary());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getStatus());
    // Written as the raw boolean, while the community and hosting cells further on go through
    // getYesNo.
    CliUtils.appendDoubleQuoteStringWithComma(sb, isArchived());
    CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.listToSeparatedString(getCategorySet()));
    CliUtils.appendDoubleQuoteStringWithComma(sb, getUserCount());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getInstallCount());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getDownloads());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getReviewCount());
    // Writes the two-decimal, rounded-up text rather than the raw double.
    CliUtils.appendDoubleQuoteStringWithComma(sb, getAverageStarsAsString());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getImage());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getSmallImage());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getHighResolutionImage());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getSmallHighResolutionImage());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getBanner());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getUnscaledBanner());
    CliUtils.appendDoubleQuoteString(sb, getHighResolutionBanner());
    // add other data if requested
    if (outputFormat > 1) {
      sb.append(",");
      // Derived from the issue tracker URL, and empty when no key matches.
      CliUtils.appendDoubleQuoteStringWithComma(sb, getJiraProjectKey());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getIssueTrackerUrl());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getSupportTicketSystemUrl());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getPrivacyUrl());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getForumUrl());
      CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(isAtlassianCommunityEnabled()));
      CliUtils.appendDoubleQuoteStringWithComma(sb, getGoogleAnalyticsId());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLastModified(dateFormatHelper));
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestVersion() == null ? "" : getLatestVersion().getApplicationCompatibilityAsString());
      CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(isCloud()));
      CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(isServer()));
      CliUtils.appendDoubleQuoteStringWithComma(sb, CliUtils.getYesNo(isDataCenter()));
      // Each hosting block writes empty cells when its version is missing, so the row keeps the
      // same column count whether or not the add-on supports that hosting.
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestServerVersion() == null ? "" : getLatestServerVersion().getName());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestServerVersion() == null ? "" : getLatestServerVersion().getKey());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestServerVersion() == null ? "" : getLatestServerVersion().getReleaseDate(dateFormatHelper));
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestServerVersion() == null ? "" : getLatestServerVersion().getDocumentationUrl());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestServerVersion() == null ? "" : getLatestServerVersion().getEulaUrl());
      if (getLatestServerVersion() != null) {
        CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestServerVersion().getVersionCompatibilityAsString());
        getLatestServerVersion().appendOtherFlags(sb);
      } else {
        // Keeps the column positions: an empty quoted cell with its comma fills the compatibility
        // slot, and appendOtherFlagsPlaceHolder covers the flag columns.
        sb.append("\"\",");
        RemoteVersion.appendOtherFlagsPlaceHolder(sb);
      }
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestServerVersion() == null ? "" : getLatestServerVersion().getPaymentModel());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestServerVersion() == null ? "" : getLatestServerVersion().getMoreDetails());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestDataCenterVersion() == null ? "" : getLatestDataCenterVersion().getName());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestDataCenterVersion() == null ? "" : getLatestDataCenterVersion().getKey());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestDataCenterVersion() == null ? "" : getLatestDataCenterVersion().getReleaseDate(dateFormatHelper));
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestDataCenterVersion() == null ? "" : getLatestDataCenterVersion().getDocumentationUrl());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestDataCenterVersion() == null ? "" : getLatestDataCenterVersion().getEulaUrl());
      if (getLatestDataCenterVersion() != null) {
        CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestDataCenterVersion().getVersionCompatibilityAsString());
        getLatestDataCenterVersion().appendOtherFlags(sb);
      } else {
        sb.append("\"\",");
        RemoteVersion.appendOtherFlagsPlaceHolder(sb);
      }
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestDataCenterVersion() == null ? "" : getLatestDataCenterVersion().getPaymentModel());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestDataCenterVersion() == null ? "" : getLatestDataCenterVersion().getMoreDetails());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestCloudVersion() == null ? "" : getLatestCloudVersion().getName());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestCloudVersion() == null ? "" : getLatestCloudVersion().getKey());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestCloudVersion() == null ? "" : getLatestCloudVersion().getReleaseDate(dateFormatHelper));
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestCloudVersion() == null ? "" : getLatestCloudVersion().getDocumentationUrl());
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestCloudVersion() == null ? "" : getLatestCloudVersion().getEulaUrl());
      // The cloud block writes no compatibility cell, only the flags, matching its header.
      if (getLatestCloudVersion() != null) {
        getLatestCloudVersion().appendOtherFlags(sb);
      } else {
        RemoteVersion.appendOtherFlagsPlaceHolder(sb);
      }
      CliUtils.appendDoubleQuoteStringWithComma(sb, getLatestCloudVersion() == null ? "" : getLatestCloudVersion().getPaymentModel());
      // The final cell is written without a trailing comma, which ends the row.
      CliUtils.appendDoubleQuoteString(sb, getLatestCloudVersion() == null ? "" : getLatestCloudVersion().getMoreDetails());
    }
  }

  /**
   * Every cell uses the WithComma append, so callers can continue the row after these four fields.
   */
  public void appendAddonSummaryInfoCsv(StringBuilder sb) {
    CliUtils.appendDoubleQuoteStringWithComma(sb, getVendor());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getVendorName());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getKey());
    CliUtils.appendDoubleQuoteStringWithComma(sb, getName());
  }

  /**
   * Writes the same data as labelled lines. Unlike appendCsv, it always includes the detail fields
   * and leaves out a whole hosting block when that version is missing. A null dateFormatHelper
   * makes the last-modified line show the raw JSON date.
   */
  public void appendFormattedOutput(StringBuilder sb, DateFormatHelper dateFormatHelper) {
    super.appendFormattedOutput(sb);
    PrettyUtils.appendLine(sb, "Vendor", getVendor());
    PrettyUtils.appendLine(sb, "Vendor name", getVendorName());
    PrettyUtils.appendLine(sb, "Summary", getSummary());
    PrettyUtils.appendLine(sb, "Status", getStatus());
    PrettyUtils.appendLine(sb, "Archived", isArchived());
    PrettyUtils.appendLine(sb, "Categories", CliUtils.listToSeparatedString(getCategorySet()));
    PrettyUtils.appendLine(sb, "User count", getUserCount());
    PrettyUtils.appendLine(sb, "Install count", getInstallCount());
    PrettyUtils.appendLine(sb, "Download count", getDownloads());
    PrettyUtils.appendLine(sb, "Review count", getReviewCount());
    PrettyUtils.appendLine(sb, "Average stars", getAverageStarsAsString());
    PrettyUtils.appendLine(sb, "Image", getImage());
    PrettyUtils.appendLine(sb, "Small image", getSmallImage());
    PrettyUtils.appendLine(sb, "High resolution image", getHighResolutionImage());
    PrettyUtils.appendLine(sb, "Small high resolution image", getSmallHighResolutionImage());
    PrettyUtils.appendLine(sb, "Banner", getBanner());
    PrettyUtils.appendLine(sb, "Unscaled banner", getUnscaledBanner());
    PrettyUtils.appendLine(sb, "High resolution banner", getHighResolutionBanner());
    PrettyUtils.appendLine(sb, "Jira project key", getJiraProjectKey());
    PrettyUtils.appendLine(sb, "Issue tracker URL", getIssueTrackerUrl());
    PrettyUtils.appendLine(sb, "Support system URL", getSupportTicketSystemUrl());
    PrettyUtils.appendLine(sb, "Privacy URL", getPrivacyUrl());
    PrettyUtils.appendLine(sb, "Forum URL", getForumUrl());
    PrettyUtils.appendLine(sb, "Atlassian community enabled", CliUtils.getYesNo(isAtlassianCommunityEnabled()));
    PrettyUtils.appendLine(sb, "Google analytics id", getGoogleAnalyticsId());
    PrettyUtils.appendLine(sb, "Last modified date", getLastModified(dateFormatHelper));
    PrettyUtils.appendLine(sb, "Application compatibility", getLatestVersion() == null ? "" : getLatestVersion().getApplicationCompatibilityAsString());
    PrettyUtils.appendLine(sb, "Cloud hosting", CliUtils.getYesNo(isCloud()));
    PrettyUtils.appendLine(sb, "Server hosting", CliUtils.getYesNo(isServer()));
    PrettyUtils.appendLine(sb, "Data Center hosting", CliUtils.getYesNo(isDataCenter()));
    if (getLatestServerVersion() != null) {
      PrettyUtils.appendLine(sb, "Latest Server version", getLatestServerVersion().getName());
      PrettyUtils.appendLine(sb, "Latest Server build", getLatestServerVersion().getKey());
      PrettyUtils.appendLine(sb, "Latest Server release date", getLatestServerVersion().getReleaseDate(dateFormatHelper));
      PrettyUtils.appendLine(sb, "Server documentation URL", getLatestServerVersion() == null ? "" : getLatestServerVersion().getDocumentationUrl());
      PrettyUtils.appendLine(sb, "Server EULA URL", getLatestServerVersion().getEulaUrl());
      PrettyUtils.appendLine(sb, "Server payment model", getLatestServerVersion().getPaymentModel());
      PrettyUtils.appendLine(sb, "Server more details", getLatestServerVersion().getMoreDetails());
      // The server and data center blocks add compatibility lines. The cloud block below adds only
      // the other flags.
      getLatestServerVersion().appendFormattedOutputCompatibility(sb, "Server");
      getLatestServerVersion().appendFormattedOutputOtherFlags(sb, "Server");
    }
    if (getLatestDataCenterVersion() != null) {
      PrettyUtils.appendLine(sb, "Latest Data Center version", getLatestDataCenterVersion().getName());
      PrettyUtils.appendLine(sb, "Latest Data Center build", getLatestDataCenterVersion().getKey());
      PrettyUtils.appendLine(sb, "Latest Data Center release date", getLatestDataCenterVersion().getReleaseDate(dateFormatHelper));
      PrettyUtils.appendLine(sb, "Data Center documentation URL", getLatestDataCenterVersion() == null ? "" : getLatestDataCenterVersion().getDocumentationUrl());
      PrettyUtils.appendLine(sb, "Data Center EULA URL", getLatestDataCenterVersion().getEulaUrl());
      PrettyUtils.appendLine(sb, "Data Center payment model", getLatestDataCenterVersion().getPaymentModel());
      PrettyUtils.appendLine(sb, "Data Center more details", getLatestDataCenterVersion().getMoreDetails());
      getLatestDataCenterVersion().appendFormattedOutputCompatibility(sb, "Data Center");
      getLatestDataCenterVersion().appendFormattedOutputOtherFlags(sb, "Data Center");
    }
    if (getLatestCloudVersion() != null) {
      PrettyUtils.appendLine(sb, "Latest Cloud version", getLatestCloudVersion().getName());
      PrettyUtils.appendLine(sb, "Latest Cloud build", getLatestCloudVersion().getKey());
      PrettyUtils.appendLine(sb, "Latest Cloud release date", getLatestCloudVersion().getReleaseDate(dateFormatHelper));
      PrettyUtils.appendLine(sb, "Cloud documentation URL", getLatestCloudVersion() == null ? "" : getLatestCloudVersion().getDocumentationUrl());
      PrettyUtils.appendLine(sb, "Cloud EULA URL", getLatestCloudVersion().getEulaUrl());
      PrettyUtils.appendLine(sb, "Cloud payment model", getLatestCloudVersion().getPaymentModel());
      PrettyUtils.appendLine(sb, "Cloud more details", getLatestCloudVersion().getMoreDetails());
      getLatestCloudVersion().appendFormattedOutputOtherFlags(sb, "Cloud");
    }
  }

  public void appendAddonSummaryInfoFormattedOutput(StringBuilder sb) {
    PrettyUtils.appendLine(sb, "Vendor", getVendor());
    PrettyUtils.appendLine(sb, "Vendor name", getVendorName());
    PrettyUtils.appendLine(sb, "Add-on", getKey());
    PrettyUtils.appendLine(sb, "Add-on name", getName());
  }

  /**
   * Makes the description come from the tagLine key and also stores it in the description field as
   * it returns it.
   */
  @Override protected String getDescription(JSONObject json) {
    return description = JsonUtils.getString(json, "tagLine");
  }

  /**
   * Extracts a project key from the issue tracker URL and returns an empty string when the URL is
   * blank or nothing matches. The key is an uppercase letter followed by one or more uppercase
   * letters, digits or underscores. So /browse/ABC-12 gives ABC and /projects/AB_1 gives AB_1, but
   * a one-letter key such as /browse/A gives an empty string.
   */
  public String getJiraProjectKey() {
    String key = "";
    if (StringUtils.isNotBlank(getIssueTrackerUrl())) {
      // there may be inconsistencies in issue tracker url. Common ones:
      // browse/{key} and projects/{key}
      Matcher matcher = Pattern.compile("/(?:(?:browse)|(?:projects))/([A-Z][A-Z_0-9]+)").matcher(getIssueTrackerUrl());
      if (matcher.find()) {
        key = matcher.group(1);
      }
    }
    return key;
  }

  /**
   * @return the payment model of the latest version, or blank if there is none
   */
  public String getPaymentModel() {
    return getLatestVersion() == null ? "" : getLatestVersion().getPaymentModel();
  }

  public boolean isAtlassianPaid() {
    // Compares without regard to case. With no latest version the payment model is empty, so the
    // result is false.
    return getPaymentModel().equalsIgnoreCase("atlassian");
  }

  /**
   * True only when a server version exists and its compatibility list has exactly one entry.
   */
  public boolean isSingleServerApplicationAddon() {
    return getLatestServerVersion() != null && getLatestServerVersion().getCompatibilityList() != null && getLatestServerVersion().getCompatibilityList().size() == 1;
  }

  public String getServerApplication() {
    // Returns the application of that single compatibility entry, or null when
    // isSingleServerApplicationAddon is false.
    return isSingleServerApplicationAddon() ? getLatestServerVersion().getCompatibilityList().get(0).getApplication() : null;
  }

  /**
   * Searches in two passes. The first accepts an exact match: the name ignoring case, or the key
   * exactly. The second accepts a key ending in a dot plus the name. An exact hit anywhere in the
   * list therefore wins over an earlier suffix hit. For example, tool matches key a.b.tool but not
   * a.b.mytool. A null list, a blank name or no match returns null.
   */
  public static RemoteAddon findByNameOrPartialKey(String name, List<RemoteAddon> list) {
    if (list != null && StringUtils.isNotBlank(name)) {
      // exact compare to name or key
      for (RemoteAddon entry : list) {
        if (name.equalsIgnoreCase(entry.getName()) || name.equals(entry.getKey())) {
          return entry;
        }
      }
      // partial compare to the end of the key + "."
      for (RemoteAddon entry : list) {
        if (entry.getKey().endsWith("." + name)) {
          return entry;
        }
      }
    }
    return null;
  }

  public void debug() {
    StringBuilder sb = new StringBuilder();
    // Passes a null date helper, so dates print as raw JSON text, then appends the three hosting
    // versions and prints everything to standard output.
    appendFormattedOutput(sb, null);
    PrettyUtils.appendLine(sb, "latestServerVersion", getLatestServerVersion());
    PrettyUtils.appendLine(sb, "latestCloudVersion", getLatestCloudVersion());
    PrettyUtils.appendLine(sb, "latestDataCenterVersion", getLatestDataCenterVersion());
    System.out.println(sb.toString());
  }

  public boolean isArchived() {
    return archived;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }

  public String getDetailUrl() {
    return detailUrl;
  }

  public void setDetailUrl(String detailUrl) {
    this.detailUrl = detailUrl;
  }

  public String getVendor() {
    return vendor;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public String getVendorName() {
    return vendorName;
  }

  public void setVendorName(String vendorName) {
    this.vendorName = vendorName;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public boolean isPrivate() {
    // Both checks compare the exact lowercase status text, so a null status makes both false.
    return "private".equals(getStatus());
  }

  public boolean isPublic() {
    return "public".equals(getStatus());
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public String getSmallImage() {
    return smallImage;
  }

  public void setSmallImage(String smallImage) {
    this.smallImage = smallImage;
  }

  public String getHighResolutionImage() {
    return highResolutionImage;
  }

  public void setHighResolutionImage(String highResolutionImage) {
    this.highResolutionImage = highResolutionImage;
  }

  public String getSmallHighResolutionImage() {
    return smallHighResolutionImage;
  }

  public void setSmallHighResolutionImage(String smallHighResolutionImage) {
    this.smallHighResolutionImage = smallHighResolutionImage;
  }

  public String getBanner() {
    return banner;
  }

  public void setBanner(String banner) {
    this.banner = banner;
  }

  public String getUnscaledBanner() {
    return unscaledBanner;
  }

  public void setUnscaledBanner(String unscaledBanner) {
    this.unscaledBanner = unscaledBanner;
  }

  public String getHighResolutionBanner() {
    return highResolutionBanner;
  }

  public void setHighResolutionBanner(String highResolutionBanner) {
    this.highResolutionBanner = highResolutionBanner;
  }

  public int getDownloads() {
    // A missing value reads as 0 here and in the other count getters, so output never shows null
    // for a count.
    return downloads == null ? 0 : downloads;
  }

  public void setDownloads(Integer downloads) {
    this.downloads = downloads;
  }

  public int getInstallCount() {
    return installCount == null ? 0 : installCount;
  }

  public void setInstallCount(Integer installCount) {
    this.installCount = installCount;
  }

  public long getUserCount() {
    return userCount == null ? 0L : userCount;
  }

  public void setUserCount(Long userCount) {
    this.userCount = userCount;
  }

  public int getReviewCount() {
    return reviewCount == null ? 0 : reviewCount;
  }

  public void setReviewCount(Integer reviewCount) {
    this.reviewCount = reviewCount;
  }

  public double getAverageStars() {
    return averageStars == null ? 0 : averageStars;
  }

  public String getAverageStarsAsString() {
    // Formats to two decimals rounded toward positive infinity, using the default locale's decimal
    // separator. For example, 4.321 becomes 4.33 and a missing rating becomes 0.00.
    DecimalFormat df = new DecimalFormat("0.00");
    df.setRoundingMode(RoundingMode.CEILING);
    return df.format(getAverageStars());
  }

  public void setAverageStars(Double averageStars) {
    this.averageStars = averageStars;
  }

  public Set<String> getCategorySet() {
    return categorySet;
  }

  public void setCategorySet(Set<String> categorySet) {
    this.categorySet = categorySet;
  }

  public String getIssueTrackerUrl() {
    return issueTrackerUrl;
  }

  public void setIssueTrackerUrl(String issueTrackerUrl) {
    this.issueTrackerUrl = issueTrackerUrl;
  }

  public String getSupportTicketSystemUrl() {
    return supportTicketSystemUrl;
  }

  public void setSupportTicketSystemUrl(String supportTicketSystemUrl) {
    this.supportTicketSystemUrl = supportTicketSystemUrl;
  }

  public String getForumUrl() {
    return forumUrl;
  }

  public void setForumUrl(String forumUrl) {
    this.forumUrl = forumUrl;
  }

  public String getPrivacyUrl() {
    return privacyUrl;
  }

  public void setPrivacyUrl(String privacyUrl) {
    this.privacyUrl = privacyUrl;
  }

  public String getGoogleAnalyticsId() {
    return googleAnalyticsId;
  }

  public void setGoogleAnalyticsId(String googleAnalyticsId) {
    this.googleAnalyticsId = googleAnalyticsId;
  }

  public String getLastModified() {
    return lastModified;
  }

  public String getLastModified(DateFormatHelper dateFormatHelper) {
    // Without a helper, the stored JSON date text is returned unchanged. Otherwise the helper
    // converts it.
    return dateFormatHelper == null ? getLastModified() : dateFormatHelper.getJsonDateAsString(getLastModified(), true);
  }

  public void setLastModified(String lastModified) {
    this.lastModified = lastModified;
  }

  public boolean isAtlassianCommunityEnabled() {
    return atlassianCommunityEnabled;
  }

  public void setAtlassianCommunityEnabled(boolean atlassianCommunityEnabled) {
    this.atlassianCommunityEnabled = atlassianCommunityEnabled;
  }

  public RemoteVersion getLatestVersion() {
    return latestVersion;
  }

  public void setLatestVersion(RemoteVersion version) {
    this.latestVersion = version;
    // The version must be non-null, because setLatestHostingVersion calls its hosting checks
    // directly.
    setLatestHostingVersion(this.latestVersion);
  }

  public RemoteVersion getLatestServerVersion() {
    return latestServerVersion;
  }

  public void setLatestServerVersion(RemoteVersion version) {
    // A version that is not server is ignored, and the slot is never cleared. The data center and
    // cloud setters behave the same way.
    if (version.isServer()) {
      this.latestServerVersion = version;
    }
  }

  public RemoteVersion getLatestCloudVersion() {
    return latestCloudVersion;
  }

  public void setLatestCloudVersion(RemoteVersion version) {
    if (version.isCloud()) {
      this.latestCloudVersion = version;
    }
  }

  public RemoteVersion getLatestDataCenterVersion() {
    return latestDataCenterVersion;
  }

  public void setLatestDataCenterVersion(RemoteVersion version) {
    if (version.isDataCenter()) {
      this.latestDataCenterVersion = version;
    }
  }

  public boolean isCloud() {
    // Hosting support is inferred from whether a version has been filed in that slot. These checks
    // stay false until addDetails or a setter stores one.
    return latestCloudVersion != null;
  }

  public boolean isServer() {
    return latestServerVersion != null;
  }

  public boolean isDataCenter() {
    return latestDataCenterVersion != null;
  }

  /**
   * Files the version in only one slot, testing cloud, then server, then data center. A version
   * reporting both server and data center lands only in the server slot. Slots not chosen keep
   * their earlier values.
   */
  public void setLatestHostingVersion(RemoteVersion version) {
    if (version.isCloud()) {
      latestCloudVersion = version;
    } else if (version.isServer()) {
      latestServerVersion = version;
    } else if (version.isDataCenter()) {
      latestDataCenterVersion = version;
    }
  }

  /**
   * After addDetails, this is the detail JSON with the extra keys written by updateBaseJson.
   */
  public JSONObject getBaseJson() {
    return baseJson;
  }

  public boolean includesDetails() {
    return includesDetails;
  }
}
