package com.galmeto.meshow.fillmoney.payeco;

/**
 * A message of the Payeco plugin. ApiRequests.toXml writes the declared fields of the subclass:
 * "application" (and "version", if declared) as attributes of &lt;pomp&gt;, the others as tags.
 */
public abstract class PaymentRequest {
}
