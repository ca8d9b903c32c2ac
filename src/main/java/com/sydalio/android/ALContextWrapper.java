package com.sydalio.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import unnamed.InflationPipeline;
import unnamed.InflationRequest;

/**
 * The context that Sydalio.wrap gives an activity: its LayoutInflater passes every view it creates
 * through the InflationPipeline, whose interceptors set the texts of the layout's attributes
 * through the SDK.
 */
public class ALContextWrapper extends ContextWrapper {
    private LayoutInflater inflater;

    public ALContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = new PipelineInflater(LayoutInflater.from(getBaseContext()), this);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    /**
     * Runs the pipeline around the factory that the activity installs (AppCompat's, for one) and,
     * when that factory makes nothing, around the inflater's own creation of framework views.
     */
    static class PipelineInflater extends LayoutInflater {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        PipelineInflater(LayoutInflater original, Context context) {
            super(original, context);
            // A clone of a PipelineInflater already holds the wrapped factory (the super
            // constructor copies it) and must stay open to the factory its owner sets, as a
            // fragment's inflater is.
            if (!(original instanceof PipelineInflater) && original.getFactory2() != null) {
                setFactory2(original.getFactory2());
            }
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new PipelineInflater(this, newContext);
        }

        @Override
        public void setFactory2(final Factory2 factory) {
            super.setFactory2(new Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    return InflationPipeline.get().inflate(new InflationRequest(name, context, attrs, parent, (p, n, c, a) -> {
                        View view = factory.onCreateView(p, n, c, a);
                        return view != null ? view : createOwnView(c, n, a);
                    })).getView();
                }

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return onCreateView(null, name, context, attrs);
                }
            });
        }

        @Override
        protected View onCreateView(View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
            return InflationPipeline.get().inflate(new InflationRequest(name, getContext(), attrs, parent,
                    (p, n, c, a) -> createFrameworkView(n, a))).getView();
        }

        /**
         * Makes a view the factory left alone, so that the pipeline sees library views too; null
         * when its class is unknown here (a fragment tag, say), leaving it to the inflater.
         */
        private View createOwnView(Context context, String name, AttributeSet attrs) {
            String[] prefixes = name.indexOf('.') >= 0 ? new String[]{null} : new String[]{"android.widget.", "android.webkit.", "android.app.", "android.view."};
            for (String prefix : prefixes) {
                try {
                    return createView(context, name, prefix, attrs);
                } catch (ClassNotFoundException | InflateException e) {
                    // not in this package, try the next
                }
            }
            return null;
        }

        private View createFrameworkView(String name, AttributeSet attrs) {
            for (String prefix : PREFIXES) {
                try {
                    return createView(name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // not in this package, try the next
                }
            }
            try {
                return super.onCreateView(name, attrs);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}
