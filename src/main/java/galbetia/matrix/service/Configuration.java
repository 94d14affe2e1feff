/*
 * MatrixService.sign reads getDomainName for each request, and apiUrl reads getRouterAddress to
 * build the URL.
 */
package galbetia.matrix.service;

/**
 * 云端地址与主域配置。
 */
public interface Configuration {
    String getRouterAddress();

    String getGatewayAddress();

    String getDomainName();

    String getRedirectAddress();

    String getRegionDes();

    long getDomainId();
}
