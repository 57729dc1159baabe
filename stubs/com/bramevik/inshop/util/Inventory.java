// Stands in for the markets' in-app billing client (Cafe Bazaar / Myket Inventory); no billing service is reached.
package com.bramevik.inshop.util;

/**
 * The purchases the user owns, as BillingHelper.queryInventoryAsync reports them; the stand-in holds none.
 */
public class Inventory {
}
