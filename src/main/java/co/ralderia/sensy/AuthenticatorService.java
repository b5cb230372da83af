package co.ralderia.sensy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the Authenticator for the guide's account type (android.accounts.AccountAuthenticator).
 */
public class AuthenticatorService extends Service {
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
