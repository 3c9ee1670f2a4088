package com.galmeto.meshow.fillmoney.payeco;

/**
 * Settings of the Payeco plugin; the plugin needs none beyond the request itself, and
 * ApiRequests.parseXml only creates it.
 */
public class PayecoConfig {
}
