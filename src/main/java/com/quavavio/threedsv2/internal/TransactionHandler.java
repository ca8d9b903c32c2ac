/*
 * Drives one 3-D Secure authentication for a merchant app. checkout builds an init request from
 * the transaction's authentication parameters and the checkout JSON, sends it through the
 * MessageHandler, and then reports an error message, runs a challenge through
 * Transaction.doChallenge, or completes frictionlessly. The protected hooks handleFirstCreqDelay,
 * handleFrictionlessComplete and launchResultActivity let a subclass change the early stop, the
 * frictionless result and the step after a challenge. startTimeMillis, recorded just before
 * sending, feeds enforceMinimumDelay, and results go to the receiver kept in resultReceiver. close
 * releases the transaction and clears all state.
 */
package com.quavavio.threedsv2.internal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.quavavio.threedsv2.MerchantTransaction;
import com.quavavio.threedsv2.TransactionResultReceiver;
import com.quavavio.threedsv2.common.JSONError;
import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.common.io.MessageHandler;
import com.quavavio.threedsv2.core.AuthenticationRequestParameters;
import com.quavavio.threedsv2.core.ChallengeParameters;
import com.quavavio.threedsv2.core.ChallengeStatusReceiver;
import com.quavavio.threedsv2.core.CompletionEvent;
import com.quavavio.threedsv2.core.ErrorMessage;
import com.quavavio.threedsv2.core.InvalidInputException;
import com.quavavio.threedsv2.core.ProtocolErrorEvent;
import com.quavavio.threedsv2.core.RuntimeErrorEvent;
import com.quavavio.threedsv2.core.SDKProtocolException;
import com.quavavio.threedsv2.core.ToolbarCustomization;
import com.quavavio.threedsv2.core.Transaction;
import com.quavavio.threedsv2.core.UiCustomization;
import com.quavavio.threedsv2.io.InitTransactionFactory;
import com.quavavio.threedsv2.io.InitTransactionRequest;
import com.quavavio.threedsv2.ui.TransactionResultActivity;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class TransactionHandler implements MerchantTransaction
{
    /**
     * Static initializers run in textual order, so this runs before logger is assigned;
     * initStrings touches only stringKeys and stringSeed.
     */
    static
    {
        initStrings();
    }

    static final Logger logger = Logger.getLogger( TransactionHandler.class );

    /**
     * Set to null by every challenge callback and by close, after which getProgressView returns
     * null.
     */
    protected Transaction transaction;
    protected MessageHandler messageHandler;
    /**
     * Assigned in checkout just before the init request is sent, so catch blocks and challenge
     * callbacks that run after that point can report through it.
     */
    protected TransactionResultReceiver resultReceiver;

    TransactionHandler( Transaction transaction, MessageHandler messageHandler, Locale locale, UiCustomization customization )
    {
        // transaction must be non-null here, because messageVersion is read from its
        // authentication request parameters below.
        this.transaction = transaction;
        this.messageHandler = messageHandler;
        this.locale = locale;
        this.uiCustomization = customization;
        this.messageVersion = transaction.getAuthenticationRequestParameters( ).getMessageVersion( );
        this.threeDSRequestorAppUrl = null;
    }

    private Locale locale;
    protected UiCustomization uiCustomization;
    /**
     * Zero before checkout and after close; enforceMinimumDelay measures elapsed time from it.
     */
    private long startTimeMillis;
    private String messageVersion;
    private String threeDSRequestorAppUrl;

    @Override
    public void checkout( final Activity activity, JSONObject checkoutRequest,
        final TransactionResultReceiver callback, int timeout )
        throws InvalidInputException
    {
        logger.info( "-> checkout" );

        // The callback is the only argument checked up front with an exception; every later
        // failure is reported through an error callback instead of being thrown.
        if( callback == null )
        {
            throw new InvalidInputException( "callback cannot be null", null );
        }

        try
        {
            // optString does not throw when the key is absent; the value is later copied into the
            // challenge parameters.
            threeDSRequestorAppUrl = checkoutRequest.optString( "threeDSRequestorAppURL" ); // Keep threeDSRequestorAppURL for later use

            // Built outside the inner try, so a failure here reaches the outer catch and is
            // reported through callback, since resultReceiver is not yet assigned for this call.
            final InitTransactionRequest initRequest = InitTransactionFactory.createInitTransactionRequest(
                transaction.getAuthenticationRequestParameters( ), checkoutRequest, locale, timeout, messageVersion );
            try {
                // Recorded before the network round trip, so the two-second minimum includes the
                // time spent waiting for the response.
                startTimeMillis = System.currentTimeMillis( ); // Start of the minimum delay before a frictionless completion

                resultReceiver = callback;
                final JSONObject initResponse = messageHandler.sendAndReceive( initRequest );
                // The base hook always returns false; a subclass that returns true has already
                // reported a result itself.
                if( handleFirstCreqDelay( initResponse ) )
                {
                    return; // Early exit if we shouldn't send CReq
                }

                // An error message came back instead of an ARes
                if(initResponse.getString( "messageType" ).equals( "Erro" ))
                {
                    // Integer.parseInt runs before the error call, so a non-numeric errorCode
                    // throws NumberFormatException, and the generic catch below reports code -1
                    // instead.
                    String errorCode = initResponse.getString( "errorCode" );
                    String errorDescription = initResponse.getString( "errorDescription" );
                    resultReceiver.error(Integer.parseInt(errorCode), errorDescription);
                    return;
                }
                // getJSONObject throws when ARes is absent, which the generic catch reports as
                // code -1.
                final JSONObject ares = initResponse.getJSONObject( "ARes" );


                // Decides between the challenge branch and frictionless completion.
                boolean challengeRequired = ares.getString("transStatus").contentEquals("");
                // Declared final outside the branch so the anonymous receiver can capture it, but
                // it is filled only when a challenge is required.
                final ChallengeParameters challengeParameters = new ChallengeParameters( );
                if (challengeRequired) {
                    logger.info("Should process challenge");
                    challengeParameters.set3DSServerTransactionID(ares.getString("threeDSServerTransID"));
                    challengeParameters.setAcsTransactionID(ares.getString(""));
                    challengeParameters.setACSSignedContent(ares.getString("acsSignedContent"));
                    challengeParameters.setAcsRefNumber(ares.getString("acsReferenceNumber" ));
                    challengeParameters.setThreeDSRequestorAppURL(threeDSRequestorAppUrl);

                    logger.debug( "************" );
                    logger.debug( "doChallenge" );
                    logger.debug( "************" );

                    try {
                        // Captured in a final local because each callback sets transaction to null
                        // before launchResultActivity needs these parameters.
                        final AuthenticationRequestParameters authenticationRequestParameters = transaction.getAuthenticationRequestParameters();


                        // Each callback clears transaction before forwarding the outcome to
                        // resultReceiver.
                        transaction.doChallenge(activity, challengeParameters, new ChallengeStatusReceiver() {
                            @Override
                            public void completed(CompletionEvent completionEvent) {
                                logger.info("<- Completed");
                                transaction = null;
                                // The resultReceiver is passed as the callback, so a subclass's
                                // launchResultActivity reports to the same receiver.
                                launchResultActivity(activity, completionEvent, authenticationRequestParameters,
                                    challengeParameters,
                                        resultReceiver);
                            }

                            @Override
                            public void cancelled() {
                                logger.info("<- Cancelled");
                                transaction = null;
                                resultReceiver.cancelled();
                            }

                            @Override
                            public void timedout() {
                                logger.info("<- timedout");
                                transaction = null;
                                // A challenge timeout is reported with code -1 and a fixed
                                // message.
                                resultReceiver.error(-1,"Transaction timed out.");
                            }

                            @Override
                            public void protocolError(ProtocolErrorEvent protocolErrorEvent) {
                                logger.info("<- protocolError");
                                ErrorMessage errorMessage = protocolErrorEvent.getErrorMessage();
                                // Joins every field of the ErrorMessage into one text; only the
                                // error code is passed separately, parsed as an integer.
                                String errorMessageInfo = "Protocol error [code: " + errorMessage.getErrorCode() + " message: " + errorMessage.getErrorDescription() + " detail: " + errorMessage.getErrorDetail() +
                                    " component: " + errorMessage.getErrorComponent() + " messageType: " + errorMessage.getErrorMessageType() + " messageVersionNumber: " +
                                    errorMessage.getMessageVersionNumber() + " transactionID: " + errorMessage.getTransactionID() +  "]";
                                transaction = null;
                                resultReceiver.error(Integer.parseInt(errorMessage.getErrorCode()),errorMessageInfo );
                            }

                            @Override
                            public void runtimeError(RuntimeErrorEvent runtimeErrorEvent) {
                                logger.info("<- runtimeError");
                                transaction = null;
                                resultReceiver.error(Integer.parseInt(runtimeErrorEvent.getErrorCode()),runtimeErrorEvent.getErrorMessage() );
                            }
                        }, timeout);
                    } catch (Exception ex)
                    {
                        // Exceptions thrown synchronously by doChallenge are reported as code -1.
                        logger.error( "doChallenge failed", ex );
                        resultReceiver.error(-1, ex.getMessage());
                    }

                } else {
                    logger.info("Transaction complete");
                    // Only the ARes object is passed, so a subclass override sees the fields from
                    // that object.
                    handleFrictionlessComplete( ares );
                }

            } catch (SDKProtocolException ex)
            {
                // Protocol failures raised inside this try are reported with the numeric code from
                // their JSONError.
                JSONError error = ex.getError( );
                logger.error( "Merchant app perform transaction failed, SDK protocol exception [code: " + error.getErrorCode( ) + " description: " + error.getDescription( ) + " details: " + error.getDetails( ) + "]", ex );
                String errMessage = "Protocol error [code: " + error.getErrorCode( ) + " description: " +
                    error.getDescription( ) + " details: " + error.getDetails( ) + "]";
                // If the code is not numeric, parseInt throws from inside this catch, and the
                // outer catch reports code -1 through callback.
                resultReceiver.error( Integer.parseInt( error.getErrorCode( ) ), errMessage );
            } catch (Exception ex)
            {
                logger.error("Merchant app perform transaction failed",ex);
                this.resultReceiver.error(-1, ex.getMessage());
            }

        } catch (final Exception ex)
        {
            // Covers building the init request and any exception thrown inside the inner catch
            // blocks; it uses callback because resultReceiver may be unset.
            logger.error( "Merchant app perform transaction failed", ex );
            callback.error(-1, ex.getMessage());
        }
    }

    @Override
    public void close( )
    {
        logger.info( "-> close" );
        try
        {
            // Any exception here, including one from a transaction already cleared by a challenge
            // callback, is only logged.
            transaction.close();
        } catch (Exception ex)
        {
            logger.error( "Exception encountered in close" );
        } finally
        {
            // The finally block clears every field whether or not close succeeded.
            transaction = null;
            messageHandler = null;
            resultReceiver = null;
            locale = null;
            uiCustomization = null;
            startTimeMillis = 0;
            messageVersion = null;
            threeDSRequestorAppUrl = null;
        }
    }

    /**
     * Waits out the rest of two seconds since the init request. Example: sent at 0 ms and handled
     * at 700 ms gives 2000 - 700 = 1300 ms of sleep; handled at 2500 ms gives -500, so no wait.
     * With startTimeMillis at 0 the elapsed time is huge and nothing waits.
     */
    protected final void enforceMinimumDelay()
    {
        try {
            // Wait until at least 2 seconds have passed since the request was sent
            long millisToWait = 2000 - (System.currentTimeMillis() - startTimeMillis);
            if (millisToWait > 0) {
                logger.debug("addDelay: " + millisToWait);
                // Thread.sleep is static and always sleeps the current thread; an interruption is
                // caught and ignored.
                Thread.currentThread().sleep(millisToWait);
            }
        } catch(Exception e) {  } // Ignore
    }

    protected void handleFrictionlessComplete( final JSONObject responseParameters ) throws JSONException
    {
        String transactionStatus = responseParameters.getString( "transStatus" );
        logger.debug( "<- Frictionless complete, transactionStatus [" + transactionStatus +"]" );
        logger.debug( "flow: Frictionless flow was applied to this 3-D Secure transaction" );
        logger.debug( "complete: transactionStatus = " + transactionStatus );

        try {
            enforceMinimumDelay( );
            // The result holds only transStatus; the frictionless subclass adds more fields.
            HashMap<String,Object> extras=new HashMap<String, Object>();
            extras.put( "transStatus", transactionStatus );
            resultReceiver.completed(new JSONObject( extras));
        } catch (Exception ex)
        {
            logger.error( "complete failed", ex );
            // Failures from the delay or from the receiver's completed are reported as code -1.
            this.resultReceiver.error(-1,ex.getMessage());
        }
    }

    // Returns true when the flow should stop before the challenge
    protected boolean handleFirstCreqDelay( final JSONObject initResponse ) throws JSONException
    {
        return false; // Default to always send CReq
    }

    protected void launchResultActivity( Activity activity, CompletionEvent completionEvent,
                                         AuthenticationRequestParameters authenticationRequestParameters,
                                         ChallengeParameters challengeParameters, TransactionResultReceiver callback )
    {
        try
        {
            // The base flow passes null extras, so the activity gets no transStatus or last CRes
            // from here, unlike the subclass.
            TransactionResultActivity.setParameters( authenticationRequestParameters,
                messageHandler, challengeParameters, callback ,null );

            // The activity class is looked up by the name decryptString2 returns.
            Class<TransactionResultActivity> resultActivityClass = (Class<TransactionResultActivity>) Class
                .forName(decryptString2());
            Intent resultActivityIntent = new Intent( activity, resultActivityClass );

            // Toolbar extras are set only when both the customization and its toolbar
            // customization are present.
            if( uiCustomization != null && uiCustomization.getToolbarCustomization( ) != null )
            {
                Bundle up = new Bundle( );
                ToolbarCustomization tbcust = uiCustomization.getToolbarCustomization( );
                up.putBoolean( "toolbar_customization", true );
                up.putString( "toolbar_bgcolor", tbcust.getBackgroundColor( ) );
                up.putString( "toolbar_textcolor", tbcust.getTextColor( ) );
                up.putString( "toolbar_fontname", tbcust.getTextFontName( ) );
                up.putInt( "toolbar_fontsize", tbcust.getTextFontSize( ) );
                up.putString( "toolbar_headertext", tbcust.getHeaderText( ) );
                resultActivityIntent.putExtras( up );
            }

            activity.startActivity( resultActivityIntent );
        } catch( Exception e )
        {
            logger.error( "getTransactionResult failed", e );
            // Failures, including a failed class lookup, go to the callback passed in as code -1.
            callback.error(-1,e.getMessage());
        }
    }

    @Override
    public ProgressDialog getProgressView(Activity activity) throws InvalidInputException
    {
        logger.info("-> getProgressView");
        // The activity is checked first, so a null activity throws even when transaction is
        // already null.
        if (activity == null) {
            throw new InvalidInputException("currentActivity is null", null);
        }
        // Returns null once a challenge callback or close has cleared transaction.
        return (transaction != null) ? transaction.getProgressView(activity) : null;
    }

    /**
     * Assigned by initStrings; public and static, so shared by all instances.
     */
    public static byte[] stringKeys;
    public static int stringSeed;

    static void initStrings()
    {
        stringKeys = (new byte[] { });
        stringSeed = 116;
    } // initStrings()

    /**
     * Builds a byte array of length 50 - 4 * lengthKey whose first byte is 99 - 4 * valueKey; each
     * following byte is the previous value minus the current stringKeys entry plus one, reading
     * stringKeys from index 4 - 4 * indexKey. The bytes become a String with high byte 0 and are
     * returned through localResult[0].
     */
    static private void decryptString(short lengthKey, int indexKey, int valueKey, Object localResult[])
    {
        byte[] keys = stringKeys;
        int initialValue = 99 - valueKey * 4;
        int lengthOffset = lengthKey * 4;
        int value = 4 - indexKey * 4;
        byte[] output = new byte[50 - lengthOffset];
        int lastIndex = 49 - lengthOffset;
        decode:
        {
            int delta;
            int keyIndex;
            int outIndex;
            if (keys == null)
            {
                delta = lastIndex;
                keyIndex = value;
                outIndex = 0;
            } else
            {
                outIndex = 0;
                output[outIndex] = (byte) initialValue;
                if (outIndex == lastIndex)
                    break decode;
                outIndex++;
                delta = keys[value];
                keyIndex = value;
                value = initialValue;
            }
            while (true)
            {
                keyIndex++;
                value = value + -delta + 1;
                output[outIndex] = (byte) value;
                if (outIndex == lastIndex)
                    break;
                outIndex++;
                delta = keys[keyIndex];
            }
        }
        localResult[0] = new String(output, 0);
    } // private static void decryptString(short lengthKey, int indexKey, int valueKey, Object localResult[])

    private String decryptString2()
    {
        Object localResult[] = new Object[1];
        // The same element, stringKeys[19] - 1 narrowed to byte, is passed for all three
        // arguments.
        decryptString((byte)(stringKeys[19] - 1), (byte)(stringKeys[19] - 1), (byte)(stringKeys[19] - 1), localResult);
        return (String)localResult[0];
    } // private String decryptString2()

}
