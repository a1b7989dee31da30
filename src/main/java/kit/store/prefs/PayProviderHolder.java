/*
 * Holds one process-wide Context in an eagerly created singleton; init keeps the application
 * context of its argument, and a later call replaces it.
 */
package kit.store.prefs;

import android.content.Context;

/**
 * Keeps the application context for the pay providers; set once the user has consented.
 */
public class PayProviderHolder {

    private static final PayProviderHolder instance = new PayProviderHolder();

    private Context context;

    public static PayProviderHolder getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
