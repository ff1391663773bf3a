/*
 * Wraps a vendor, taking its numeric key from the self link and adding email, phone, home page and
 * address to the name and description of its parent entity. Its CSV header and row grow with
 * outputFormat in the same steps, so both must change together.
 */
package com.galdalin.marketplace.cli.objects;

import com.galdalin.marketplace.cli.entities.NameKeyDescriptionEntity;
import com.galdalin.marketplace.cli.entities.NameKeyEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.JsonUtils;
import org.swift.common.cli.PrettyUtils;

/**
 * A Marketplace vendor: the key is the numeric vendor id.
 */
public class RemoteVendor extends NameKeyDescriptionEntity {

    protected String email;
    protected String phone;
    protected String homePageUrl;
    protected RemoteAddress address;

    public RemoteVendor(JSONObject json) {
        super(json);
        // The vendor id is only found in the self link, as for the vendor of an add-on
        Matcher matcher = Pattern.compile("vendors/(\\d+)").matcher(JsonUtils.getString(json, "_links", "self", "href"));
        if (matcher.find()) {
            setKey(matcher.group(1));
        }
        email = JsonUtils.getString(json, "email");
        phone = JsonUtils.getString(json, "phone");
        homePageUrl = JsonUtils.getString(json, "vendorLinks", "homePage");
        address = new RemoteAddress(JsonUtils.getJson(json, "address"));
    }

    /**
     * @param outputFormat 1 - name and key, 2 - details, 999 - all (with the address)
     */
    public static void appendCsvHeader(StringBuilder sb, int outputFormat) {
        NameKeyEntity.appendCsvHeader(sb);
        // An outputFormat of 1 or less gives only the NameKeyEntity header columns, and 2 adds
        // four detail columns. Any value above 2, such as 999, also adds the address columns.
        if (outputFormat > 1) {
            sb.append(",\"Description\",\"Email\",\"Phone\",\"Home Page\"");
        }
        if (outputFormat > 2) {
            sb.append(",");
            RemoteAddress.appendCsvHeader(sb);
        }
    }

    public void appendCsv(StringBuilder sb, int outputFormat) {
        appendCsvNoDescription(sb);
        if (outputFormat > 1) {
            sb.append(",");
            CliUtils.appendDoubleQuoteStringWithComma(sb, getDescription());
            CliUtils.appendDoubleQuoteStringWithComma(sb, email);
            CliUtils.appendDoubleQuoteStringWithComma(sb, phone);
            CliUtils.appendDoubleQuoteString(sb, homePageUrl);
        }
        if (outputFormat > 2) {
            sb.append(",");
            address.appendCsv(sb);
        }
    }

    @Override
    public void appendFormattedOutput(StringBuilder sb) {
        // The parent's lines come first, then the contact details, with the address block last.
        super.appendFormattedOutput(sb);
        PrettyUtils.appendLine(sb, "Email", email);
        PrettyUtils.appendLine(sb, "Phone", phone);
        PrettyUtils.appendLine(sb, "Home page", homePageUrl);
        address.appendFormattedOutput(sb);
    }
}
