/*
 * Maps a deployment mode and a region to the router, gateway and redirect URLs and to a region
 * label, and carries the domain name and id. The mode picks the sandbox, test or production host.
 * In production, and for any mode value not listed, the region picks the host or its prefix.
 */
package galbetia.matrix.service;

public class MatrixConfiguration implements Configuration {
    /**
     * Package-private, so only code in this package can name the sandbox mode.
     */
    static final int SANDBOX_MODE = -1;
    public static final int PRODUCTION_MODE = 1;
    public static final int TEST_MODE = 0;

    public static final int REGION_CHINA = 0;
    public static final int REGION_SOUTHEAST_ASIA = 1;
    public static final int REGION_NORTH_AMERICA = 3;
    public static final int REGION_CENTRAL_EUROPE = 4;

    /**
     * Held as text of comma-separated hex byte values; nothing in this class reads it.
     */
    public static final String CLOUD_PUBLIC_KEY = "0xb8,0xd9,0x35,0xe4,0xd6,0xd8,0xf2,0xd6,0xc8,0x28,0x2f,0x9f,0xd9,0x62,0x48,0xc7,0x96,0xa9,0xed,0x5b,0x5a,0x1a,0x95,0x59,0xd2,0x3c,0xbb,0x5f,0x1b,0x03,0x07,0x3f,0x01,0x00,0x01,0x00";

    private static final String SANDBOX_HOST = "sandbox.galbetia.cn";
    private static final String TEST_HOST = "test.galbetia.cn";
    private static final String ROUTER_HOST = "router.galbetia.cn";
    private static final String REDIRECT_HOST = "device.galbetia.cn";
    private static final String GATEWAY_HOST = "ws.galbetia.cn";

    final String domainName;
    final long domainId;
    final int mode;

    final int region;

    public MatrixConfiguration(String domainName, long domainId, int mode, int region) {
        this.domainName = domainName;
        this.domainId = domainId;
        this.mode = mode;
        this.region = region;
    }

    /**
     * Prefix placed in front of the gateway and redirect host names. REGION_CHINA and any unlisted
     * region get an empty prefix, so region 4 gives the "eu"-prefixed host and region 0 gives the
     * bare host.
     */
    private String regionPrefix() {
        switch (region) {
            case REGION_SOUTHEAST_ASIA:
                return "ea";
            case REGION_NORTH_AMERICA:
                return "us";
            case REGION_CENTRAL_EUROPE:
                return "eu";
        }
        return "";
    }

    @Override
    public String getRouterAddress() {
        String address;
        // Unknown modes fall through to production via default. Sandbox and the regional
        // production routers use port 9005, while the region-0 router and the test host carry no
        // port, so HTTPS's default port applies.
        switch (mode) {
            case SANDBOX_MODE:
                address = SANDBOX_HOST + ":9005";
                break;
            case PRODUCTION_MODE:
            default:
                switch (region) {
                    case REGION_SOUTHEAST_ASIA:
                        address = "earouter.galbetia.cn:9005";
                        break;
                    case REGION_NORTH_AMERICA:
                        address = "usrouter.galbetia.cn:9005";
                        break;
                    case REGION_CENTRAL_EUROPE:
                        address = "eurouter.galbetia.cn:9005";
                        break;
                    default:
                        address = ROUTER_HOST;
                }
                break;
            case TEST_MODE:
                address = TEST_HOST;
        }
        return "https://" + address;
    }

    @Override
    public String getGatewayAddress() {
        String address;
        switch (mode) {
            case SANDBOX_MODE:
                address = SANDBOX_HOST;
                break;
            case PRODUCTION_MODE:
            default:
                address = regionPrefix() + GATEWAY_HOST;
                break;
            case TEST_MODE:
                address = TEST_HOST;
        }
        // Every mode ends the gateway URL with port 9006.
        return "https://" + address + ":9006";
    }

    @Override
    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getRedirectAddress() {
        String address;
        switch (mode) {
            case SANDBOX_MODE:
                address = SANDBOX_HOST;
                break;
            case PRODUCTION_MODE:
            default:
                address = regionPrefix() + REDIRECT_HOST;
                break;
            case TEST_MODE:
                address = TEST_HOST;
        }
        // The redirect URL uses plain http on port 9100 in every mode.
        return "http://" + address + ":9100";
    }

    @Override
    public String getRegionDes() {
        String region;
        // Sandbox gives "dev" and test gives "test". Production, and any unknown mode, picks the
        // label by region, with "hb" for region 0 and for any unlisted region.
        switch (mode) {
            case SANDBOX_MODE:
                region = "dev";
                break;
            case PRODUCTION_MODE:
            default:
                switch (this.region) {
                    case REGION_SOUTHEAST_ASIA:
                        region = "dny";
                        break;
                    case REGION_NORTH_AMERICA:
                        region = "bm";
                        break;
                    case REGION_CENTRAL_EUROPE:
                        region = "oz";
                        break;
                    default:
                        region = "hb";
                }
                break;
            case TEST_MODE:
                region = "test";
        }
        return region;
    }

    @Override
    public long getDomainId() {
        return domainId;
    }
}
