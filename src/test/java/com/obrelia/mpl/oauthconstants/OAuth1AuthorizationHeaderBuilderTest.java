/*
 * Checks that the OAuth 1.0a header builder, given method, URL, both secrets and the request
 * parameters, produces a header that starts with the consumer key and ends with the expected
 * signature. It also checks that its percent-encoder escapes every character except the unreserved
 * ones.
 */
package com.obrelia.mpl.oauthconstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OAuth1AuthorizationHeaderBuilderTest {

    /** The worked example of Twitter's documentation of OAuth 1.0a signatures. */
    @Test
    public void signsTheRequestParametersWithBothSecrets() {
        // Only the start and the end of the header are asserted, so the order of the parameters in
        // between is left free.
        String header = new OAuth1AuthorizationHeaderBuilder()
                .withMethod("post")
                .withURL("https://api.twitter.com/1.1/statuses/update.json")
                .withConsumerSecret("kAzPIfP79Ty20p7aeg5IA8N2EOpkZ0VliBBeS8T7aCc")
                .withTokenSecret("LsukesMgRwP8rfpOu3erTl4C94tRXMEQjU6YOh0gV")
                .withParameter("include_entities", "true")
                .withParameter("status", "Hello Ladies + Gentlemen, a signed OAuth request!")
                .withParameter("oauth_consumer_key", "xvz1evFS4wEEPTGEFPHBog")
                .withParameter("oauth_nonce", "kYjzVBB8Y0ZFabxSWbWovY3uYSQ2pTgmZeNu2VS4cg")
                .withParameter("oauth_timestamp", "1318622958")
                .withParameter("oauth_token", "379629081-TrCcUDmFiGpMDrEGElAFRpVFFO2IwXVlP3tqZFKd")
                .build();

        // The header is passed as the assertion message, so a failure prints it in full.
        assertTrue(header, header.startsWith("OAuth oauth_consumer_key=\"xvz1evFS4wEEPTGEFPHBog\", "));
        assertTrue(header, header.endsWith(", oauth_signature=\"hCtSmYh%2BiHYCEqBWrE7C7hYmtUk%3D\""));
    }

    @Test
    public void encodesAllButTheUnreservedCharacters() {
        // The é becomes its two UTF-8 bytes %C3%A9 and the space becomes %20 rather than "+",
        // while ~, -, . and _ stay literal.
        assertEquals("https%3A%2F%2Fa.b%2Fx%3Fq%3D1%20%26%20%C3%A9~-._", OAuth1AuthorizationHeaderBuilder.encodeURIComponent("https://a.b/x?q=1 & é~-._"));
    }
}
