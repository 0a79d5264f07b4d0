/*
 * Maps an Environment to the base URL of the transaction-status REST API; PPEcrApiClientFactory
 * passes it to Retrofit as the base URL, and both values end in the slash Retrofit requires.
 */
package si.quasara.android.commons.ppecr;

public class HostnameProvider {

    private static final String STAGING_HOSTNAME = "https://payments-staging.example/rest/ecr/v1/";
    private static final String PRODUCTION_HOSTNAME = "https://payments.example/rest/ecr/v1/";

    public static String getHostname(Environment env) {
        // Switching on a null env throws NullPointerException before any case runs; the default
        // branch only fires for a constant added to Environment without a case here.
        switch (env) {
            case PRODUCTION:
                return PRODUCTION_HOSTNAME;
            case STAGING:
                return STAGING_HOSTNAME;
            default:
                throw new RuntimeException("Not implemented for environment " + env);
        }
    }


}
