package com.galdalin.marketplace.cli.entities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.PrettyUtils;
import org.swift.common.entities.KeyNameEntity;

public class NameKeyEntity extends KeyNameEntity {

    /***********************************************
     * Class Constructor
     ***********************************************/
    public NameKeyEntity(String key, String name) {
        super(key, name);
    }

    /***********************************************
     * Class Constructor
     ***********************************************/
    NameKeyEntity(JSONObject json) {
        super(json);
    }

    /***********************************************
     * String Formatting Methods
     ***********************************************/
    /**
     * Append a header for the CSV of the object.
     *
     * @param builder StringBuilder object to append to
     */
    public static void appendCsvHeader(StringBuilder builder)
    {
        builder.append("\"Name\",\"Key\"");
    }

    /**
     * Append the CSV of the object. This assumes that the header was already added.
     *
     * @param builder StringBuilder object to append to
     */
    public void appendCsv(StringBuilder builder)
    {
        CliUtils.appendDoubleQuoteStringWithComma(builder, getName());
        CliUtils.appendDoubleQuoteString(builder, getKey());
    }

    /**
     * Append the formatted output of the object.
     *
     * @param builder StringBuilder object to append to
     */
    public void appendFormattedOutput(StringBuilder builder)
    {
        PrettyUtils.appendLine(builder, "Name", getName());
        PrettyUtils.appendLine(builder, "Key", getKey());
    }

    /***********************************************
     * Search Methods
     ***********************************************/
    /**
     * Search the list for the passed name or key matching the passed value.
     *
     * @param value value to check for (can be name or key)
     * @param list list of objects to check
     * @return matching object in list or null if not found
     */
    public static NameKeyEntity findByNameOrKey(String value, List<? extends KeyNameEntity> list) {
        NameKeyEntity obj = null;
        if (list != null && StringUtils.isNotBlank(value)) {
            // Check for full name or key match
            for (KeyNameEntity d : list) {
                if (value.equalsIgnoreCase(d.getName()) || value.equals(d.getKey())) {
                    obj = (NameKeyEntity) d;
                    break;
                }
            }
            // Check for partial key match (key ending with the value)
            if (obj == null) {
                for (KeyNameEntity d : list) {
                    if (d.getKey().endsWith("." + value)) {
                        obj = (NameKeyEntity) d;
                        break;
                    }
                }
            }
        }
        return (obj);
    }

}
