package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The process-wide list of inflation interceptors. inflate runs them in order around the request's
 * creator; a context wrapper's inflater calls it for every view it creates.
 */
public final class InflationPipeline {
    private static InflationPipeline instance;

    private final List<InflationInterceptor> interceptors;

    private InflationPipeline(List<InflationInterceptor> interceptors) {
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(interceptors));
    }

    /**
     * Replaces the pipeline in use.
     */
    public static void init(InflationPipeline pipeline) {
        instance = pipeline;
    }

    /**
     * The pipeline in use; one without interceptors until init is called.
     */
    public static InflationPipeline get() {
        if (instance == null) {
            instance = builder().build();
        }
        return instance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<InflationInterceptor> interceptors() {
        return interceptors;
    }

    public InflationResult inflate(InflationRequest request) {
        return new StepChain(0, request).proceed(request);
    }

    /**
     * The chain seen by the interceptor at index; past the last one the request's creator makes
     * the view.
     */
    private final class StepChain implements InflationInterceptor.Chain {
        private final int index;
        private final InflationRequest request;

        StepChain(int index, InflationRequest request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public InflationRequest request() {
            return request;
        }

        @Override
        public InflationResult proceed(InflationRequest request) {
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new StepChain(index + 1, request));
            }
            return new InflationResult(request.creator.onCreateView(request.parent, request.name, request.context, request.attrs),
                    request.name, request.context, request.attrs);
        }
    }

    public static final class Builder {
        private final List<InflationInterceptor> interceptors = new ArrayList<>();

        public Builder addInterceptor(InflationInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public InflationPipeline build() {
            return new InflationPipeline(interceptors);
        }
    }
}
