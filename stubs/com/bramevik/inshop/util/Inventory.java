// Stands in for the markets' in-app billing client (Cafe Bazaar / Myket Inventory); no billing service is reached.
package com.bramevik.inshop.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The purchases the user owns, as BillingHelper.queryInventoryAsync reports them.
 */
public class Inventory {
    private final List<Purchase> purchases;

    Inventory(Collection<Purchase> purchases) {
        this.purchases = new ArrayList<>(purchases);
    }
}
