/*
 * Single callback interface, implemented by whatever wants the re-broadcast intents.
 */
package com.bramevik.inshop.util;

import android.content.Intent;

/**
 * Told of each intent IABReceiver re-broadcasts (action with ".iab" appended, extras copied).
 */
public interface IabListener {
    void onIntent(Intent intent);
}
