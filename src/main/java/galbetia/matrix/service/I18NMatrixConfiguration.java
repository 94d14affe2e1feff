package galbetia.matrix.service;

/**
 * The production cloud of the region that the phone's time zone lies in: Asia/Shanghai and other
 * Chinese zones (or none) use China, the rest of Asia Southeast Asia, America North America and
 * Europe Central Europe. The country and language codes are not used here; the product key
 * preference is read by Matrix.initI18N.
 */
public class I18NMatrixConfiguration extends MatrixConfiguration {
    public I18NMatrixConfiguration(String domainName, long domainId, String countryCode, String languageCode,
                                   String timezone, String productAesKeyPrefName) {
        super(domainName, domainId, PRODUCTION_MODE, regionOf(timezone));
    }

    static int regionOf(String timezone) {
        if (timezone == null || timezone.isEmpty() || timezone.matches("Asia/(Shanghai|Chongqing|Harbin|Urumqi)|PRC")) {
            return REGION_CHINA;
        } else if (timezone.startsWith("Asia/")) {
            return REGION_SOUTHEAST_ASIA;
        } else if (timezone.startsWith("America/")) {
            return REGION_NORTH_AMERICA;
        } else if (timezone.startsWith("Europe/")) {
            return REGION_CENTRAL_EUROPE;
        }
        return REGION_CHINA;
    }
}
