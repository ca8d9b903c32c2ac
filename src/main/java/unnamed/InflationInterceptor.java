package unnamed;

/**
 * One step around the creation of an inflated view: it calls chain.proceed(chain.request()) to get
 * the view made by the steps after it, and may change that view before handing the result back.
 */
public interface InflationInterceptor {
    InflationResult intercept(Chain chain);

    interface Chain {
        InflationRequest request();

        InflationResult proceed(InflationRequest request);
    }
}
