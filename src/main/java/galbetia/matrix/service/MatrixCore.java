package galbetia.matrix.service;

import galbetia.matrix.MatrixProvider;

/**
 * Holds what every cloud request needs: the configuration (router and gateway addresses, major
 * domain), the provider of the user's id and access token, the error interceptor and the HTTP
 * engine.
 */
public class MatrixCore {
    public static Configuration sConfiguration;
    static MatrixProvider<String, String> sHeaderProvider;
    static HttpInterceptor sInterceptor;
    static final HttpHelper sHttpHelper = HttpHelper.of(false, null);

    public static void init(Configuration configuration, MatrixProvider<String, String> headerProvider,
                            HttpInterceptor interceptor) {
        sConfiguration = configuration;
        sHeaderProvider = headerProvider;
        sInterceptor = interceptor;
    }
}
