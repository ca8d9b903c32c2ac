package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.oauthconstants.OAuth1AuthorizationHeaderBuilder;
import com.obrelia.mpl.utils.RequestParams;

import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Makes the app's Retrofit services. Replies are read as text for Call&lt;String&gt; and as JSON
 * otherwise, and callbacks run on the main thread.
 */
public final class ApiClient {

    private static final String TWITTER_API_URL = "https://api.twitter.com/";
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    private static final Executor MAIN_THREAD = new Handler(Looper.getMainLooper())::post;

    private ApiClient() {
    }

    /**
     * The backend at RequestParams.baseUrl. Requests to the backend carry the API key and, when
     * authorization is not empty, an Authorization header with that value; requests to other hosts
     * (full URLs of other services) carry neither.
     */
    public static CarWashApi getService(final String authorization) {
        final String backendHost = HttpUrl.get(RequestParams.baseUrl).host();
        return create(RequestParams.baseUrl, chain -> {
            Request request = chain.request();
            if (!request.url().host().equals(backendHost)) {
                return chain.proceed(request);
            }
            Request.Builder builder = request.newBuilder();
            if (!TextUtils.isEmpty(FirstFuelApplication.headerApiKey)) {
                builder.header(Constants.KEY_API_KEY, FirstFuelApplication.headerApiKey);
            }
            if (!TextUtils.isEmpty(authorization) && request.header("Authorization") == null) {
                builder.header("Authorization", authorization);
            }
            return chain.proceed(builder.build());
        });
    }

    /**
     * Twitter's API with each request signed by OAuth 1.0a for the app's consumer key: without a
     * token it asks for a request token (with the app's callback URL), with a verifier it trades
     * the request token for an access token, and otherwise it acts for the user of the token.
     */
    public static CarWashApi createTwitterService(final String token, final String tokenSecret, final String verifier) {
        final FirstFuelApplication application = FirstFuelApplication.getInstance();
        return create(TWITTER_API_URL, chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            OAuth1AuthorizationHeaderBuilder header = new OAuth1AuthorizationHeaderBuilder()
                    .withMethod(request.method())
                    .withURL(url.newBuilder().query(null).build().toString())
                    .withConsumerSecret(application.getMplTwitterSecretKey())
                    .withTokenSecret(tokenSecret)
                    .withParameter("oauth_consumer_key", application.getMplTwitterKey());
            if (TextUtils.isEmpty(token)) {
                header.withParameter("oauth_callback", application.getString(R.string.twitter_redirect_url));
            } else {
                header.withParameter("oauth_token", token);
            }
            if (!TextUtils.isEmpty(verifier)) {
                header.withParameter("oauth_verifier", verifier);
            }
            for (int i = 0; i < url.querySize(); i++) {
                header.withParameter(url.queryParameterName(i), url.queryParameterValue(i));
            }
            return chain.proceed(request.newBuilder().header("Authorization", header.build()).build());
        });
    }

    private static CarWashApi create(String baseUrl, Interceptor interceptor) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HTTP_CLIENT.newBuilder().addInterceptor(interceptor).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build()
                .create(CarWashApi.class);
    }
}
