/*
 * Models a protocol error message as a mutable value object that can be parsed from JSON and
 * serialized back to it, with predefined static instances for common error cases. Parsing in
 * fromJSON requires four core fields and reads five optional ones; asJSON writes the core fields
 * onto a message started by MessageBuilder and adds each optional field only when it is set. The
 * details field is never null because its only assignment is in setDetails, which substitutes a
 * default text. setErrorMessageType accepts only entries from a fixed list, and
 * setTransactionDetails copies identifiers from another message so an error can refer to the
 * transaction it answers.
 */
package com.quavavio.threedsv2.common;

import com.quavavio.threedsv2.Application;
import com.quavavio.threedsv2.core.message.MessageBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code, description and component are final and fixed at construction; details, the message
 * version, the message type and the transaction identifiers can change afterwards through setters.
 */
public class JSONError {
    
    /**
     * Predefined errors are built once at class load. Those passed null details, such as this one,
     * receive the default text from setDetails. The objects are shared, and their setters change
     * them for every holder of the reference, as fromJSON does with this instance.
     */
    public static final JSONError ERROR_IN_ERROR = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            null,
            Application.decryptString(""));
    public static final JSONError INVALID_MESSAGE_FORMAT = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""));
    public static final JSONError INVALID_MESSAGE_TYPE = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""));
    public static final JSONError INVALID_MESSAGE_TYPE_FOR_SDK = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""));
    public static final JSONError INVALID_MESSAGE_VERSION = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            null,
            Application.decryptString(""));
    public static final JSONError REQUIRED_ELEMENT_MISSING = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            null,
            Application.decryptString(""));
    public static final JSONError CRITICAL_DATA_ELEMENT_NOT_RECOGNIZED = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            null,
            Application.decryptString(""));
    public static final JSONError INVALID_FORMAT = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            null,
            Application.decryptString(""));
    public static final JSONError DUPLICATE_DATA_ELEMENT = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            null,
            Application.decryptString(""));
    public static final JSONError INVALID_TRANSACTION_ID = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""));
    public static final JSONError DATA_DECRYPTION_FAILED = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            null,
            Application.decryptString(""));
    public static final JSONError ACCESS_DENIED = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            null,
            Application.decryptString(""));
    public static final JSONError TRANSACTION_TIMED_OUT = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""));

    public static final JSONError TRANSIENT_SYSTEM_FAILURE = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""));
    public static final JSONError PERMANENT_SYSTEM_FAILURE = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""));
    public static final JSONError SYSTEM_CONNECTION_FAILURE = new JSONError(
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""));

    /**
     * Holds the nine message type values that setErrorMessageType accepts. It is initialized after
     * the constants above, and the constructor never reads it, so that order has no effect on
     * them.
     */
    private static final List<String> errorMessageTypes = Arrays.asList(
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""),
            Application.decryptString(""));

    /**
     * Generate an instance of an Error Message from the JSON representation of an
     * Error Message
     * 
     * @param jsonObject a JSON representation of an Error Message (not
     *                   <code>null</code>)
     * @return a new <code>JSONError</code> instance, or the shared
     *         <code>ERROR_IN_ERROR</code> carrying the parse failure as details
     */
    public static JSONError fromJSON(JSONObject jsonObject) {
        try {
            // getString throws JSONException when a key is absent, so these four fields are
            // mandatory, and any one of them missing sends control to the catch block.
            String errorCode = jsonObject.getString(Application.decryptString(""));
            String errorDescription = jsonObject.getString(Application.decryptString(""));
            String errorDetails = jsonObject.getString(Application.decryptString(""));
            String errorComponent = jsonObject.getString(Application.decryptString(""));
            JSONError jsonError = new JSONError(errorCode, errorDescription, errorDetails, errorComponent);

            // These fields are optional. optString with a null default yields null for a missing
            // key, and the setters store that null. setErrorMessageType also turns any value
            // outside errorMessageTypes into null.
            jsonError.setErrorMessageType(jsonObject.optString(Application.decryptString(""), null));
            jsonError.setMessageVersion(jsonObject.optString(Application.decryptString(""), null));
            jsonError.setSdkTransID(jsonObject.optString(Application.decryptString(""), null));
            jsonError.setAcsTransID(jsonObject.optString(Application.decryptString(""), null));
            jsonError.setThreeDSServerTransID(jsonObject.optString(Application.decryptString(""), null));

            return jsonError;
        } catch (JSONException e) {
            logger.error(Application.decryptString(""), e);
            // No new object is created here. The static ERROR_IN_ERROR itself is returned after
            // its details are replaced by the exception message, and that change is visible
            // through every reference to the constant.
            JSONError inError = ERROR_IN_ERROR;
            inError.setDetails(e.getMessage());
            return inError;
        }
    }

    private static final Logger logger = Logger.getLogger(JSONError.class);

    /**
     * Identifier fields stay null until set, and asJSON leaves them out of the output while they
     * are null.
     */
    private String acsTransID;
    private final String description;
    private String details;
    private String dsTransID;
    private final String errorCode;
    private final String errorComponent;
    private String errorMessageType;
    private String messageVersion;
    private String sdkTransID;
    private String threeDSServerTransID;

    /**
     * Generate an error message
     * 
     * @param errorCode        a string specifying the error
     * @param errorDescription a short description of the error
     * @param errorDetails     a detailed description of the error; a default
     *                         is used when <code>null</code>
     * @param errorComponent   the component where the error was detected
     */
    public JSONError(String errorCode, String errorDescription, String errorDetails, String errorComponent) {
        this.errorCode = errorCode;
        this.description = errorDescription;
        this.errorComponent = errorComponent;

        // Goes through setDetails rather than assigning the field directly, so a null argument is
        // replaced by the default text and details stays non-null for asJSON.
        setDetails(errorDetails);
    }

    /**
     * Get the JSON representation of the <code>JSONError</code>
     * 
     * @return a JSONObject, or <code>null</code> if it could not be built
     */
    public JSONObject asJSON() {
        try {
            // The message object comes from MessageBuilder with a fixed message type and the
            // current messageVersion. That version may be null if neither setMessageVersion nor
            // setTransactionDetails ran. The error fields are then added on top of what the
            // builder returns.
            JSONObject json = MessageBuilder.createMessage(Application.decryptString(""), messageVersion);

            // These four keys are always written. With org.json, putting a null value removes the
            // key, so a null code, description or component passed to the constructor leaves that
            // key out, while details can never be null.
            json.put(Application.decryptString(""), errorCode);
            json.put(Application.decryptString(""), description);
            json.put(Application.decryptString(""), details);
            json.put(Application.decryptString(""), errorComponent);

            // Each optional field is added only when it is non-null, so fields that were never set
            // are absent rather than written as JSON null. For example, after
            // setTransactionDetails on a message carrying only an SDK transaction ID, only that
            // one identifier is appended here.
            if (errorMessageType != null)
                json.put(Application.decryptString(""), errorMessageType);
            if (sdkTransID != null)
                json.put(Application.decryptString(""), sdkTransID);
            if (acsTransID != null)
                json.put(Application.decryptString(""), acsTransID);
            if (threeDSServerTransID != null)
                json.put(Application.decryptString(""), threeDSServerTransID);
            if (dsTransID != null)
                json.put(Application.decryptString(""), dsTransID);
            return json;
        } catch (JSONException e) {
            logger.error(Application.decryptString(""), e);
            return null;
        }
    }

    /**
     * Encodes the text produced by asJSON as bytes, using a charset named by a decrypted string.
     */
    public byte[] asJSONByteArray() {
        JSONObject jo = asJSON();
        byte b[];
        try {
            b = jo.toString().getBytes(Application.decryptString(""));
        } catch (UnsupportedEncodingException e) {
            logger.error(Application.decryptString(""), e);
            // Used when the named charset is not supported. The same text is encoded with the
            // platform default charset, so the resulting bytes can differ between machines.
            b = jo.toString().getBytes();
        }
        return b;
    }

    public String getAcsTransID() {
        return acsTransID;
    }

    /**
     * Get the error description.
     * 
     * @return a short description of the error.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get extended error details
     * 
     * @return the extended error details
     */
    public String getDetails() {
        return details;
    }

    public String getDsTransID() {
        return dsTransID;
    }

    /**
     * Get the error code
     * 
     * @return a String specifying the error
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Get the Error Component
     * 
     * @return the Component raising the error
     */
    public String getErrorComponent() {
        return errorComponent;
    }

    public String getErrorMessageType() {
        return errorMessageType;
    }

    /**
     * Returns messageVersion, the value last stored by setMessageVersion, setTransactionDetails or
     * fromJSON.
     */
    public String getErrorMessageVersion() {
        return messageVersion;
    }

    public String getSdkTransID() {
        return sdkTransID;
    }

    public String getThreeDSServerTransID() {
        return threeDSServerTransID;
    }

    public void setAcsTransID(String acsTransID) {
        this.acsTransID = acsTransID;
    }

    /**
     * Set extended error details
     * 
     * @param details the extended error details
     */
    public void setDetails(String details) {
        // This is the only assignment of details. Null becomes a default text, and any other
        // value, including an empty string, is kept as given.
        this.details = details == null ? Application.decryptString("") : details;
    }

    public void setDsTransID(String dsTransID) {
        this.dsTransID = dsTransID;
    }

    public void setErrorMessageType(String errorMessageType) {
        // Only values present in errorMessageTypes are stored. Anything else, such as an unknown
        // type, is stored as null, which asJSON then leaves out of the message.
        if (errorMessageTypes.contains(errorMessageType))
            this.errorMessageType = errorMessageType;
        else
            this.errorMessageType = null;
    }

    public void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    public void setSdkTransID(String sdkTransID) {
        this.sdkTransID = sdkTransID;
    }

    public void setThreeDSServerTransID(String threeDSServerTransID) {
        this.threeDSServerTransID = threeDSServerTransID;
    }

    /**
     * Copies the version and four transaction identifiers from a received message so this error
     * can refer to that transaction. A null argument leaves every field unchanged.
     */
    public void setTransactionDetails(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Unlike the calls below, optString here has no null default. A missing key therefore
            // stores an empty string rather than null, and it still overwrites any earlier
            // version.
            this.messageVersion = jsonObject.optString(Application.decryptString(""));
            // A missing identifier becomes null, which clears any value set earlier, and asJSON
            // then omits it.
            setSdkTransID(jsonObject.optString(Application.decryptString(""), null));
            setAcsTransID(jsonObject.optString(Application.decryptString(""), null));
            setThreeDSServerTransID(jsonObject.optString(Application.decryptString(""), null));
            setDsTransID(jsonObject.optString(Application.decryptString(""), null));
        }
    }

    @Override
    public String toString() {
        // Renders through asJSON, so the string carries the same fields as the message that would
        // be sent, including whatever MessageBuilder supplies.
        return asJSON().toString();
    }

}
