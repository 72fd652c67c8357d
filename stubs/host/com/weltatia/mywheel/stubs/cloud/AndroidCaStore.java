/*
 * Offers a read-only "AndroidCAStore" KeyStore whose entries are the certificates in the JDK's
 * cacerts file, registered once under its own provider so KeyStore.getInstance("AndroidCAStore")
 * finds it.
 */
package com.weltatia.mywheel.stubs.cloud;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * STAND-IN for the host's part of Android: the "AndroidCAStore" key store, which lists the
 * platform's system CA certificates, here the JDK's own cacerts. Robolectric brings no such store,
 * so the app's trust code (AndroidApiClient.getTrustManager: res/raw/account_weltatia plus the
 * system CAs) could not run without it. {@link CloudServer#start()} installs it.
 */
public final class AndroidCaStore extends KeyStoreSpi {

    static synchronized void install() {
        if (Security.getProvider("AndroidCAStoreStandIn") == null) {
            Provider provider = new Provider("AndroidCAStoreStandIn", "1.0", "system CAs of the host") {
            };
            provider.put("KeyStore.AndroidCAStore", AndroidCaStore.class.getName());
            Security.addProvider(provider);
        }
    }

    private final KeyStore mSystem;

    public AndroidCaStore() throws Exception {
        mSystem = KeyStore.getInstance(KeyStore.getDefaultType());
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        // The stream and password given to load are ignored, and the store's contents always come
        // from java.home/lib/security/cacerts. So its aliases are those of the JDK file, not the
        // names Android gives its system CA entries.
        try (InputStream in = new FileInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile())) {
            mSystem.load(in, null);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return call(() -> mSystem.getCertificate(alias));
    }

    @Override
    public Enumeration<String> engineAliases() {
        return call(mSystem::aliases);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return call(() -> mSystem.containsAlias(alias));
    }

    @Override
    public int engineSize() {
        return call(mSystem::size);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return call(() -> mSystem.isCertificateEntry(alias));
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return call(() -> mSystem.getCertificateAlias(cert));
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return call(() -> mSystem.getCreationDate(alias));
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("read-only");
    }

    private interface Read<T> {
        T get() throws Exception;
    }

    private static <T> T call(Read<T> read) {
        try {
            return read.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
