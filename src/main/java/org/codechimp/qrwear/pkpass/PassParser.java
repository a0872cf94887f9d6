/*
 * Reads pass.json from an unpacked pass directory and copies its description, organization name,
 * relevant date, item type, barcode payload and barcode symbology into public fields. parseFile is
 * the entry point, and it calls getDictionaryFields only for boarding passes, to build
 * combinedNote from their field groups. The result is false when description, organization name or
 * a barcode's format key is missing, or when the JSON has neither barcodes nor barcode, but
 * whatever was found is still stored. combinedNote starts empty and is appended to, so each pass
 * needs a fresh instance.
 */
package org.codechimp.qrwear.pkpass;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.codechimp.qrwear.common.ItemTypes;
import org.codechimp.util.FileUtils;
import org.codechimp.util.StringUtils;
import org.codechimp.util.W3CDateFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes an exploded pkpass bundle and parses the contents
 */
public class PassParser {
    private static final String TAG = "PassParser";

    public String barcodeData;
    public String barcodeFormat;
    public String barcodeType;
    public String description;
    public String organizationName;
    public Date relevantDate;
    /**
     * Appended to by parseFile and never reset, so it holds text from every boarding pass parsed
     * by this instance.
     */
    public String combinedNote = "";

    public PassParser() {
    }

    /**
     * Throws IOException if pass.json can't be read, and JSONException if the text isn't a JSON
     * object or if boardingPass or barcodes holds the wrong type.
     */
    public boolean parseFile(File passDir) throws IOException, JSONException {
        boolean errorDetected = false;

        File passJson = new File(passDir, "pass.json");
        String json = FileUtils.readTextFile(passJson);

        JSONObject passObject = new JSONObject(json);

        if (passObject.has("description")){
            description = StringUtils.toTitleCase(passObject.getString("description"));

            Log.i(TAG, "Description: " + description);
        }else{
            errorDetected = true;
            Log.e(TAG, "Description missing");
        }

        if (passObject.has("organizationName")){
            organizationName = StringUtils.toTitleCase(passObject.getString("organizationName"));
            Log.i(TAG, "Organization Name: " + organizationName);
        }else{
            errorDetected = true;
            Log.e(TAG, "Organization Name missing");
        }

        // A date that fails to parse is only logged, leaving relevantDate as it was (null on a
        // fresh instance).
        if (passObject.has("relevantDate")){
            W3CDateFormat format = new W3CDateFormat();

            try {
                relevantDate = format.parse(passObject.getString("relevantDate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "Relevant Date: " + relevantDate);
        }

        // Read the pass type
        if (passObject.has("boardingPass")) {
            // Boarding passes are the only type whose fields are gathered into combinedNote.
            barcodeFormat = ItemTypes.TICKET.toString();

            JSONObject data = passObject.getJSONObject("boardingPass");

            // A newline is added whenever the note is non-empty, even if the group just read added
            // nothing. Trace: primary "gate: 12", secondary "", auxiliary "seat: 4A" gives "gate:
            // 12\n", then "gate: 12\n\n", then "gate: 12\n\nseat: 4A". trim only strips the ends,
            // such as the trailing newlines when auxiliary is empty.
            String primaryFields = getDictionaryFields(data, "primaryFields");
            combinedNote = combinedNote.concat(primaryFields);
            if(combinedNote.length() > 0) {
                combinedNote = combinedNote.concat("\n");
            }

            String secondaryFields = getDictionaryFields(data, "secondaryFields");
            combinedNote = combinedNote.concat(secondaryFields);
            if(combinedNote.length() > 0) {
                combinedNote = combinedNote.concat("\n");
            }

            String auxiliaryFields = getDictionaryFields(data, "auxiliaryFields");
            combinedNote = combinedNote.concat(auxiliaryFields);
            combinedNote = combinedNote.trim();

        }

        // These checks run in sequence, so when several type keys are present the last one checked
        // wins, storeCard above all. A pass with none of them leaves barcodeFormat unset.
        if (passObject.has("coupon"))
            barcodeFormat = ItemTypes.TEXT.toString();

        if (passObject.has("eventTicket"))
            barcodeFormat = ItemTypes.TICKET.toString();

        if (passObject.has("generic"))
            barcodeFormat = ItemTypes.TEXT.toString();

        if (passObject.has("storeCard"))
            barcodeFormat = ItemTypes.CARD.toString();


        // The barcodes array is preferred over the single barcode object, and only its first
        // element is read. An empty array sets neither barcode field and flags no error.
        if (passObject.has("barcodes")) {
            JSONArray barcodes = passObject.getJSONArray("barcodes");
            if (barcodes.length() > 0) {
                JSONObject b = barcodes.getJSONObject(0);
                if (b.has("message")) {
                    // toString accepts a message of any JSON type, such as a number.
                    Object messageData = b.get("message");
                    barcodeData = messageData.toString();
                }

                // Lets parse the barcode format
                if (!b.has("format")) {
                    errorDetected = true;
                    Log.e(TAG, "Could not find key format");
                } else {
                    Object messageData = b.get("format");
                    String format = messageData.toString();

                    // Any unrecognised format, for example "PKBarcodeFormatCode128", falls back to
                    // QR_CODE without flagging an error.
                    switch (format) {
                        case "PKBarcodeFormatQR":
                            barcodeType = "QR_CODE";
                            break;
                        case "PKBarcodeFormatPDF417":
                            barcodeType = "PDF_417";
                            break;
                        case "PKBarcodeFormatAztec":
                            barcodeType = "AZTEC";
                            break;
                        default:
                            barcodeType = "QR_CODE";
                            break;
                    }
                }
            }
        }else if (!passObject.has("barcode")){
            errorDetected = true;
            Log.e(TAG, "Could not find key barcode");
        }else {
            // A barcode value that isn't a JSON object throws ClassCastException here, which
            // propagates to the caller.
            JSONObject b = (JSONObject) passObject.get("barcode");
            if (b.has("message")) {
                Object messageData = b.get("message");
                barcodeData = messageData.toString();
            }

            // Lets parse the barcode format
            if (!b.has("format")) {
                errorDetected = true;
                Log.e(TAG, "Could not find key format");
            } else {
                Object messageData = b.get("format");
                String format = messageData.toString();

                // Same mapping as for the barcodes array, so both paths give identical barcodeType
                // values.
                switch (format) {
                    case "PKBarcodeFormatQR":
                        barcodeType = "QR_CODE";
                        break;
                    case "PKBarcodeFormatPDF417":
                        barcodeType = "PDF_417";
                        break;
                    case "PKBarcodeFormatAztec":
                        barcodeType = "AZTEC";
                        break;
                    default:
                        barcodeType = "QR_CODE";
                        break;
                }
            }
        }

        // Missing optional data such as relevantDate or a pass type key doesn't affect the result.
        return !errorDetected;
    }

    /**
     * Builds one "label: value" line per field with a non-empty value, using the key when the
     * label is empty or missing. For example, {key:"gate", label:"", value:"12"} gives "gate: 12".
     * Every field needs key and value, or the JSONException discards the whole group and returns
     * "".
     */
    String getDictionaryFields(JSONObject data, String type) {
        String result = "";
        if (data.has(type)) {
            try {
                JSONArray fields = data.getJSONArray(type);
                String combinedFields = "";
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    String key = field.getString("key").trim();
                    // optString gives "" when label is absent, so a missing label falls back to
                    // the key just as an empty one does.
                    String label = field.optString("label").trim();
                    String value = field.getString("value").trim();

                    // dont display empty fields, regardless of key/label
                    if (!value.isEmpty()) {
                        // if no label present, put the key as the field name
                        String usedKey = label.isEmpty() ? key + ": " + value : label + ": " + value;
                        // Newlines go only between entries, so a group's text has no trailing
                        // newline.
                        if (combinedFields.length() > 0) {
                            combinedFields = combinedFields.concat("\n");
                        }
                        combinedFields = combinedFields.concat(usedKey);
                    }
                }
                // Returns from inside the try, so result's "" is used only when the type key is
                // absent or a field throws.
                return combinedFields;
            } catch (JSONException e) {
                // silently ignore
            }
        }

        return result;
    }
}
